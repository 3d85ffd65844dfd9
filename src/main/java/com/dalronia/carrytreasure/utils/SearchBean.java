package com.dalronia.carrytreasure.utils;

/** One entry of the product search filters: its name and the code sent with the search. */
public class SearchBean {
    public String name;
    public String key_code;
}
