/*
 * Adds a nickname and avatar address to the status and message from BaseInfo. Callers check
 * success before reading them.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;
import java.io.Serializable;

/**
 * The reply to the user-profile request: nickname and avatar address.
 */
public class USER01 extends BaseInfo {
    private String username;
    private String headurl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
}
