/*
 * Declares a class with no fields or methods of its own.
 */
package com.dalronia.carrytreasure.bean.zhibo

class HallsInfo {//展厅
}
