/*
 * Holds the values of one question-and-answer save request: String fields for text and options,
 * plus four lists of pictures, attachments, tags and products. Each field has a getter and setter
 * that only read or assign, with nothing validated here. The product list shares its Qprod element
 * type with MessageAllBean.QAList.qprodlist.
 */
package com.dalronia.carrytreasure.bean;

import com.dalronia.carrytreasure.bean.Community.FileModel;
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo;
import com.dalronia.carrytreasure.bean.Community.Qprod;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends nothing, so all its state is the eleven public fields declared below.
 */
public class QASaveModel {
    public String acontent;
    public String aisanonymous;
    /**
     * Declared as ArrayList rather than List, as piclist is, so setAppendixlist and setPiclist
     * accept only an ArrayList or a subclass of it.
     */
    public ArrayList<FileModel> appendixlist;
    /**
     * Typed as List, unlike appendixlist and piclist, so any List implementation can be stored
     * here.
     */
    public List<QaTagListInfo> list;
    public ArrayList<String> piclist;
    /**
     * Same Qprod element type as QAList.qprodlist, so a list read from one can be stored in the
     * other directly.
     */
    public List<Qprod> prodlist;
    public String qcontent;
    public String qisanonymous;
    public String qpk;
    public String qtitle;
    public String type;

    /**
     * All getters return the stored value or reference as is, null when unset.
     */
    public String getAcontent() {
        return acontent;
    }

    public String getAisanonymous() {
        return aisanonymous;
    }

    public ArrayList<FileModel> getAppendixlist() {
        return appendixlist;
    }

    public List<QaTagListInfo> getList() {
        return list;
    }

    public ArrayList<String> getPiclist() {
        return piclist;
    }

    public List<Qprod> getProdlist() {
        return prodlist;
    }

    public String getQcontent() {
        return qcontent;
    }

    public String getQisanonymous() {
        return qisanonymous;
    }

    public String getQpk() {
        return qpk;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getType() {
        return type;
    }

    /**
     * All setters assign their argument unchanged; list arguments are kept by reference, so the
     * caller and this model share the same list.
     */
    public void setAcontent(String acontent) {
        this.acontent = acontent;
    }

    public void setAisanonymous(String aisanonymous) {
        this.aisanonymous = aisanonymous;
    }

    public void setAppendixlist(ArrayList<FileModel> appendixlist) {
        this.appendixlist = appendixlist;
    }

    public void setList(List<QaTagListInfo> list) {
        this.list = list;
    }

    public void setPiclist(ArrayList<String> piclist) {
        this.piclist = piclist;
    }

    public void setProdlist(List<Qprod> prodlist) {
        this.prodlist = prodlist;
    }

    public void setQcontent(String qcontent) {
        this.qcontent = qcontent;
    }

    public void setQisanonymous(String qisanonymous) {
        this.qisanonymous = qisanonymous;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setType(String type) {
        this.type = type;
    }
}
