package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A festival hint of the customer page.
 */
public class FestivalhintlistInfo implements Serializable {
}
