package unnamed

import com.dalronia.carrytreasure.bean.zhibo.Course01

/** Access checks of the course players. */
object Checks {

    /** "Y" marks a course of the book-gift campaign, which plays without buying. */
    @JvmStatic
    fun isBclxSo(flag: String?): Boolean = "Y".equals(flag, ignoreCase = true)

    @JvmStatic
    fun isBuy(course: Course01?): Boolean = "Y".equals(course?.isbuy, ignoreCase = true)
}
