/*
 * Groups a fvskey with a list of MainLists and two boolean flags, showDelete and deleteClick,
 * which default to false and have is-style getters.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class PrdsCollect {

    public String fvskey;
    public boolean showDelete;
    public boolean deleteClick;
    /**
     * ArrayList-typed, and the getter returns the stored list, so edits made through it change
     * this object.
     */
    public ArrayList<MainLists> mainlists;

    public String getFvskey() {
        return fvskey;
    }

    public void setFvskey(String fvskey) {
        this.fvskey = fvskey;
    }

    public ArrayList<MainLists> getMainlists() {
        return mainlists;
    }

    public void setMainlists(ArrayList<MainLists> mainlists) {
        this.mainlists = mainlists;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public boolean isDeleteClick() {
        return deleteClick;
    }

    public void setDeleteClick(boolean deleteClick) {
        this.deleteClick = deleteClick;
    }
}
