/*
 * Extends BaseInfo with one articlelist of InforModel entries, read and written through a plain
 * getter and setter that neither copy nor check it.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.informations.InforModel;

import java.util.List;

/**
 * QAR39 专家的主页39
 * */

public class QAR39Info extends BaseInfo{

    public List<InforModel> articlelist;

    public List<InforModel> getArticlelist() {
        return articlelist;
    }

    public void setArticlelist(List<InforModel> articlelist) {
        this.articlelist = articlelist;
    }

}
