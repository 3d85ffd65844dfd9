/*
 * Opens the greenDAO database through DaoMaster.OpenHelper and, on a schema upgrade, passes the
 * database to Migrate together with a callback that drops or creates all DaoMaster tables when
 * asked.
 */
package com.dalronia.carrytreasure.utils.database

import android.content.Context

import com.download.greendao.DaoMaster

import org.greenrobot.greendao.database.Database

import unnamed.Migrate

class DBHelper(context: Context, name: String) : DaoMaster.OpenHelper(context, name) {

    /**
     * 上下文
     */
    var helperContext: Context = context

    /**
     * 数据库名字
     */
    var dbName: String = name

    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        // Runs after the superclass upgrade step; SchemaCallback gives Migrate access to
        // DaoMaster's table drop and create routines.
        Migrate.migrate(db,SchemaCallback());
    }
    class SchemaCallback : Migrate.TablesListener {
        override fun dropAllTables(db: Database?, ifExists: Boolean) {
            DaoMaster.dropAllTables(db, ifExists)
        }

        override fun createAllTables(db: Database?, ifExists: Boolean) {
            DaoMaster.createAllTables(db, ifExists)
        }

    }
}
