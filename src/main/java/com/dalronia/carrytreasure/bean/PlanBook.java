/*
 * Describes one saved plan for a customer, with its summary fields and its product list, kept as
 * strings and a List.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

public class PlanBook implements Serializable {
    /**
     * The three product counts are kept as strings, and nothing ties them to the size of prods.
     * Each must be parsed and checked separately.
     */
    private String addprodnum;//补充方案个数
    private String createtime;//方案生成时间
    private String custage;//客户年龄
    private String custsex;//客户性别
    private String ismostuse;//是否默认
    private String mainprodnum;//主力产品个数
    private String planid;//方案ID
    private String portprodnum;//组合产品个数
    /**
     * Like the other fields, status is an unvalidated string that is null until set.
     */
    private String status;
    /**
     * Serializing a PlanBook also writes this list, so each element must itself be Serializable,
     * or writeObject throws NotSerializableException. A null list is simply written as null.
     */
    private List<Products> prods;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddprodnum() {
        return addprodnum;
    }

    public void setAddprodnum(String addprodnum) {
        this.addprodnum = addprodnum;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCustage() {
        return custage;
    }

    public void setCustage(String custage) {
        this.custage = custage;
    }

    public String getCustsex() {
        return custsex;
    }

    public void setCustsex(String custsex) {
        this.custsex = custsex;
    }

    public String getIsmostuse() {
        return ismostuse;
    }

    public void setIsmostuse(String ismostuse) {
        this.ismostuse = ismostuse;
    }

    public String getMainprodnum() {
        return mainprodnum;
    }

    public void setMainprodnum(String mainprodnum) {
        this.mainprodnum = mainprodnum;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public String getPortprodnum() {
        return portprodnum;
    }

    public void setPortprodnum(String portprodnum) {
        this.portprodnum = portprodnum;
    }

    public List<Products> getProds() {
        return prods;
    }

    public void setProds(List<Products> prods) {
        this.prods = prods;
    }
}
