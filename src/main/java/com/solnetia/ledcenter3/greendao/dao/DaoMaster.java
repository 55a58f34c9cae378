package com.solnetia.ledcenter3.greendao.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


// THIS CODE IS WRITTEN BY HAND IN THE FORM greenDAO GENERATES (its generator is a Gradle plugin).
/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The version the open helper stores in the database. Raising it makes CustomOpenHelper run its
     * migration on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ScreenNodeDao.createTable(db, ifNotExists);
        ProgramNodeDao.createTable(db, ifNotExists);
        WindowNodeDao.createTable(db, ifNotExists);
        ItemNodeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ScreenNodeDao.dropTable(db, ifExists);
        ProgramNodeDao.dropTable(db, ifExists);
        WindowNodeDao.dropTable(db, ifExists);
        ItemNodeDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a platform database, such as the one an {@link OpenHelper} returns from
     * getWritableDatabase.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration reflects TABLENAME and the Properties of the DAO into its DaoConfig.
        registerDaoClass(ScreenNodeDao.class);
        registerDaoClass(ProgramNodeDao.class);
        registerDaoClass(WindowNodeDao.class);
        registerDaoClass(ItemNodeDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. Upgrades
     * are left to subclasses (see helper.CustomOpenHelper).
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

}
