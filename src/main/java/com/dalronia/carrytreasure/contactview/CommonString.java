/*
 * Holds fixed permission codes; the teacher permission code is 1.
 */
package com.dalronia.carrytreasure.contactview;

public class CommonString {
    //定义权限码
    public class PermissionCode{
        //定义老师权限码
        public static final int TEACHER = 1;
    }
}
