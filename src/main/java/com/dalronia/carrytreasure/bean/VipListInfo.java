package com.dalronia.carrytreasure.bean;

/**
 * A starred (VIP) customer row of the customer list: the fields of {@link CustomListInfo}.
 */
public class VipListInfo extends CustomListInfo {
}
