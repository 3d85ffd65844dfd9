/*
 * Pairs a nullable name and tag, both mutable and set through the constructor.
 */
package com.dalronia.carrytreasure.bean

class TabModel (var name: String?,var tag:String?){

}
