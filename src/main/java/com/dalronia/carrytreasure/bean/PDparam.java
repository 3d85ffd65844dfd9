package com.dalronia.carrytreasure.bean;

/**
 * One parameter of a product's premium calculation: the fields of {@link Params}.
 */
public class PDparam extends Params {
}
