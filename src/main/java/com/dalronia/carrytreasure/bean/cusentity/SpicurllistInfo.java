package com.dalronia.carrytreasure.bean.cusentity;

import java.io.Serializable;

/**
 * One picture of a customer (MergeItemResult.spicurllist). Has no fields, as no caller reads
 * one; it only needs to be Serializable because MergeItemResult holds a list of these.
 */
public class SpicurllistInfo implements Serializable {
}
