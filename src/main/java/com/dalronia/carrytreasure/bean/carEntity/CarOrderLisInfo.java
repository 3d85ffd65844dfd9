/*
 * Extends BaseInfo with a list of OrderListResult entries. Because the object is Serializable,
 * Java serialization succeeds only if every list element is serializable too.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class CarOrderLisInfo extends BaseInfo implements Serializable {
    public List<OrderListResult> orderlist;

    public List<OrderListResult> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<OrderListResult> orderlist) {
        this.orderlist = orderlist;
    }
}
