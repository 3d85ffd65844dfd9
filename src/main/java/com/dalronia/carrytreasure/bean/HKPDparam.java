package com.dalronia.carrytreasure.bean;

/**
 * One parameter of a Hong Kong product's premium calculation: the fields of {@link Params}.
 */
public class HKPDparam extends Params {
}
