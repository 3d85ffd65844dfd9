package com.dalronia.carrytreasure.bean;

/**
 * One parameter of a Hong Kong product: the fields of {@link Params}.
 */
public class HKParams extends Params {
}
