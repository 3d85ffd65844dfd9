package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;

/** The reply listing the roles a guest can be invited to in a live room. */
public class Live39Info extends BaseInfo {

    /** A guest role: its code and display name. */
    public static class RoleList implements Serializable {
        private String rolecode;
        private String rolename;

        public String getRolecode() {
            return rolecode;
        }

        public void setRolecode(String rolecode) {
            this.rolecode = rolecode;
        }

        public String getRolename() {
            return rolename;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }
    }
}
