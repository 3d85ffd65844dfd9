/*
 * Holds one permission name as a string constant, grouped under a nested class.
 */
package com.dalronia.saleshelper;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.dalronia.saleshelper.permission.JPUSH_MESSAGE";
	}
}
