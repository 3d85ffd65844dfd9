/*
 * Extends BaseInfo with a list of Carinfo entries, stored and returned by the same reference
 * without copying.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class CatypeInfo extends BaseInfo {

    public List<Carinfo> cartypelist;

    public List<Carinfo> getCartypelist() {
        return cartypelist;
    }

    public void setCartypelist(List<Carinfo> cartypelist) {
        this.cartypelist = cartypelist;
    }
}
