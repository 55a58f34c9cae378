package com.solnetia.ledcenter3.greendao.dao.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnetia.ledcenter3.greendao.dao.DaoMaster;
import com.solnetia.ledcenter3.greendao.dao.ItemNodeDao;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.greendao.dao.ScreenNodeDao;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Open helper of the app database. An upgrade keeps every stored row: tables that are missing are
 * created, and columns that a DAO maps but the table lacks are added. Nothing is dropped.
 */
public class CustomOpenHelper extends DaoMaster.OpenHelper {

    public CustomOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper already runs this inside a transaction, so a failure leaves the old
        // schema and version in place.
        DaoMaster.createAllTables(db, true);
        addMissingColumns(db, ScreenNodeDao.class);
        addMissingColumns(db, ProgramNodeDao.class);
        addMissingColumns(db, WindowNodeDao.class);
        addMissingColumns(db, ItemNodeDao.class);
    }

    /**
     * Compares the table's columns with the DAO's Properties and adds those that are absent. The
     * DaoConfig reads TABLENAME and the Properties the same way DaoMaster registers the DAO.
     */
    private static void addMissingColumns(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        String table = "\"" + config.tablename + "\"";

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }

        for (Property property : config.properties) {
            if (existing.contains(property.columnName)) {
                continue;
            }
            String column = "\"" + property.columnName + "\"";
            // Only String and integral properties are mapped; the integral ones are INTEGER.
            String sqlType = property.type == String.class ? "TEXT" : "INTEGER";
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType);
            if (property.type.isPrimitive()) {
                // A primitive field has no null. The old rows get 0, which is also what a cursor
                // returns for NULL, so queries on the column see the value the entity reads.
                db.execSQL("UPDATE " + table + " SET " + column + " = ?", new Object[]{0});
            }
        }
    }
}
