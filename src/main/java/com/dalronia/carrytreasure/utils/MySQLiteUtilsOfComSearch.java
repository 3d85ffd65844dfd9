/*
 * Defines the CarryTreasure.db SQLite database with one CommonComps table of id and company name
 * pairs, created through the shared static sql field. Upgrades drop that table and recreate it, so
 * stored rows are lost.
 */
package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库处理类，提供get，set方法
 */
public class MySQLiteUtilsOfComSearch {


    /**
     * A separate file from list.db, so its tables and version are managed apart from
     * MySQLiteUtils.
     */
    public static final String DATABASE_NAME = "CarryTreasure.db";
    /**
     * Raising this version makes the next database open drop and rebuild CommonComps.
     */
    public static final int DATABASE_VERSION = 2;
    public static String sql;

    public static String getSql() {
        return sql;
    }

    public static void setSql(String sql) {
        MySQLiteUtilsOfComSearch.sql = sql;
    }

    public static class MyDataHelper extends SQLiteOpenHelper {

        public MyDataHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 常用公司记录
            setSql("create table CommonComps(_id varchar(30) not null , compName varchar(30) not null);");
            db.execSQL(getSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // 更新数据库
                db.execSQL("DROP TABLE IF EXISTS CommonComps");
                onCreate(db);
            }
        }
    }
}
