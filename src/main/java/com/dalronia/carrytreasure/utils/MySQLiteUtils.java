/*
 * Declares the schema of the list.db SQLite database through a SQLiteOpenHelper subclass. onCreate
 * builds each table by storing its statement in the static sql field with setSql and then running
 * getSql, so the text is shared class state rewritten once per table. When the stored version is
 * older than DATABASE_VERSION, onUpgrade drops every table and rebuilds them through onCreate,
 * discarding all stored rows instead of migrating them. CacheUtils opens this helper to empty the
 * videoinfo table.
 */
package com.dalronia.carrytreasure.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库处理类，提供get，set方法
 */
public class MySQLiteUtils {


    public static final String DATABASE_NAME = "list.db";
    /**
     * Raising this number makes the next getWritableDatabase or getReadableDatabase call run
     * onUpgrade, which wipes all tables.
     */
    public static final int DATABASE_VERSION = 20;
    /**
     * Holds only the most recent statement set by onCreate; it is static, so all helper instances
     * share the same value.
     */
    public static String sql;

    public static String getSql() {
        return sql;
    }

    public static void setSql(String sql) {
        MySQLiteUtils.sql = sql;
    }

    /**
     * Every instance opens the same file name and version; the database is created on the first
     * getWritableDatabase or getReadableDatabase call, not in the constructor.
     */
    public static class MyDataHelper extends SQLiteOpenHelper {

        public MyDataHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //课程查询使用
            setSql("create table commonlist(prodname varchar(30) not null , prodkey varchar(10) not null, prodtype varchar(10) not null);");
            // Each statement runs right after its setSql, before the next setSql overwrites the
            // field; reordering these pairs would run the wrong statement.
            db.execSQL(getSql());
            //用户最近浏览的课程
            setSql("create table recentlist(prodname varchar(30) not null , prodkey varchar(10) not null,prodtags varchar(30) not null,prodtype varchar(10) not null);");
            db.execSQL(getSql());
            //关键字搜索记录
            setSql("create table searchrecord(keyword varchar(30) not null);");
            db.execSQL(getSql());
            //未读资讯id记录
            setSql("create table infor(inforid varchar(30) not null ,isread varchar(10) not null)");
            db.execSQL(getSql());
            //趣友圈搜索记录
            setSql("create table commsearchrecord(searchtype varchar(10),keyword text, prodkey varchar(20), userid varchar(20),liveuid varchar(100), personid varchar(20),cid varchar(100),type varchar(10),isfree varchar(10), qpk varchar(100), inforid varchar(20), seriesid varchar(100),packageid varchar(100));");
            db.execSQL(getSql());
            //资讯搜索记录
            setSql("create table newsrecord(keyword varchar(100));");
            db.execSQL(getSql());
            //趣友圈记录用户所选标签
            setSql("create table user_communitytag(userid varchar(30), tagpk varchar(50), tagname varchar(50), deletetag varchar(10));");
            db.execSQL(getSql());
            //首页板块的数据
            setSql("create table homepagedata(prodkey varchar(20) not null,prodname varchar(50),prodtag varchar(50),picurl varchar(100), isnew varchar(10),ishot varchar(20))");
            db.execSQL(getSql());
            //资讯Banner的数据
            setSql("create table inforbannerdata(bannercode varchar(20) not null,title varchar(50),picurl varchar(200),inforid varchar(20))");
            db.execSQL(getSql());
            //资讯列表的数据
            setSql("create table infodata(type varchar(10),inforid varchar(20),title varchar(50),infortag varchar(10),time varchar(20),readnum varchar(10),comnum varchar(10), groupid varchar(10))");
            db.execSQL(getSql());
            //我的信息数据
            setSql("create table medata(userid varchar(20) not null,username varchar(20),compcode varchar(20),compname varchar(20),headurl varchar(100))");
            db.execSQL(getSql());
            //Banner数据
            setSql("create table hpbannerdata(bannercode varchar(10),title varchar(20),bannerpic varchar(100),desurl varchar(100))");
            db.execSQL(getSql());
            //我的联系人数据
            setSql("create table custom(custname varchar(20),sortLetters varchar(20),isvip varchar(20),custid varchar(20),userid varchar(20),mobile varchar(20))");
            // The custom table holds contact columns that match SortModel fields such as custname,
            // sortLetters, isvip, custid, userid and mobile.
            db.execSQL(getSql());
            //我的等级数据
            setSql("create table userlevel(userid varchar(20),levelname varchar(20), isachieve varchar(5))");
            db.execSQL(getSql());
            //直播间弹窗tip提醒数据
            setSql("create table zhibotip(userid varchar(20),liveuid varchar(50))");
            db.execSQL(getSql());
            //直播回放课程的历史记录
            setSql("create table livehistory(userid varchar(20), liveuid varchar(50), livedata text, audioposition integer, audiomaxtime integer, livebean text)");
            db.execSQL(getSql());
            //视频截图缓存记录
            setSql("create table videoinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, duration DOUBLE, url_md5 VARCHAR(100) NOT NULL, width integer, height integer, thumbname VARCHAR(100))");
            // videoinfo is the only table with an autoincrement key; CacheUtils.clearOtherCache
            // deletes all of its rows.
            db.execSQL(getSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only on a real increase; when the stored version is higher, SQLiteOpenHelper
            // calls onDowngrade instead, and its default throws.
            if (newVersion > oldVersion) {
                // 更新数据库
                db.execSQL("DROP TABLE IF EXISTS commonupdate");
                db.execSQL("DROP TABLE IF EXISTS commonlist");//课程
                db.execSQL("DROP TABLE IF EXISTS recentlist");
                db.execSQL("DROP TABLE IF EXISTS searchrecord");
                db.execSQL("DROP TABLE IF EXISTS infor");
                db.execSQL("DROP TABLE IF EXISTS homepagedata");
                db.execSQL("DROP TABLE IF EXISTS inforbannerdata");
                db.execSQL("DROP TABLE IF EXISTS infodata");
                db.execSQL("DROP TABLE IF EXISTS medata");
                db.execSQL("DROP TABLE IF EXISTS hpbannerdata");
                db.execSQL("DROP TABLE IF EXISTS custom");
                db.execSQL("DROP TABLE IF EXISTS newsrecord");
                db.execSQL("DROP TABLE IF EXISTS userlevel");
                db.execSQL("DROP TABLE IF EXISTS zhibotip");
                db.execSQL("DROP TABLE IF EXISTS commsearchrecord");
                db.execSQL("DROP TABLE IF EXISTS user_communitytag");//趣友圈
                db.execSQL("drop table if exists livehistory");//直播回放历史记录
                db.execSQL("drop table if exists videoinfo");//视频截图缓存记录
                // Any table added to onCreate must also be dropped above, or its create table
                // statement fails here because the table still exists.
                onCreate(db);
            }
        }
    }
}
