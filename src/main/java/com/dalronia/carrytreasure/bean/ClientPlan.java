/*
 * Declares no fields or methods, so an instance carries only what Object provides.
 */
package com.dalronia.carrytreasure.bean;

public class ClientPlan {
}
