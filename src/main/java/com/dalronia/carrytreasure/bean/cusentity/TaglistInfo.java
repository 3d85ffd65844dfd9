/*
 * Declares no fields or methods and only adds the Serializable marker, so instances carry no data.
 */
package com.dalronia.carrytreasure.bean.cusentity;

import java.io.Serializable;

public class TaglistInfo implements Serializable {
}
