package unnamed

/**
 * The download database's connection as the Kotlin code names it: greenDAO's
 * [org.greenrobot.greendao.database.Database]. (Java code uses that type directly.)
 */
typealias SQLiteDatabase2 = org.greenrobot.greendao.database.Database
