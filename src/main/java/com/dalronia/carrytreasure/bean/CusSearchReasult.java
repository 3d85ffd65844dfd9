package com.dalronia.carrytreasure.bean;

/**
 * A customer found by the customer search: the fields of {@link CustomListInfo}.
 */
public class CusSearchReasult extends CustomListInfo {
}
