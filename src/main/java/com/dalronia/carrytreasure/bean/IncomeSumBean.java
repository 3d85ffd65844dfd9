package com.dalronia.carrytreasure.bean;

/**
 * One entry of the monthly income summary (Psns08Bean.incomelist). No caller reads any of its
 * values, so it has no fields.
 */
public class IncomeSumBean {
}
