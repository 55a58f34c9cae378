/*
 * Persists WindowNode objects in the WINDOW_NODE SQLite table through greenDAO's AbstractDao,
 * keyed by a Long id in _id. It also returns the windows linked to one program through the
 * PROGRAM_ID column. Writes go through the two bindValues overloads and reads through readKey and
 * the two readEntity overloads, all relying on the column order set by the Properties ordinals and
 * the CREATE TABLE text. _queryProgramNode_WindowNodes builds its program query once, caches it in
 * a field and rebinds the program id on each call, while attachEntity gives loaded entities the
 * DaoSession.
 */
package com.solnetia.ledcenter3.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "WINDOW_NODE".
*/
public class WindowNodeDao extends AbstractDao<WindowNode, Long> {

    /**
     * The name is also written as a literal in createTable and dropTable, so a rename must touch
     * all three places.
     */
    public static final String TABLENAME = "WINDOW_NODE";

    /**
     * Properties of entity WindowNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ProgramId is a nullable Long and is the column that _queryProgramNode_WindowNodes
         * filters on.
         */
        public final static Property ProgramId = new Property(1, Long.class, "programId", false, "PROGRAM_ID");
        public final static Property WindowName = new Property(2, String.class, "windowName", false, "WINDOW_NAME");
        public final static Property StartX = new Property(3, int.class, "startX", false, "START_X");
        public final static Property StartY = new Property(4, int.class, "startY", false, "START_Y");
        public final static Property EndX = new Property(5, int.class, "endX", false, "END_X");
        public final static Property EndY = new Property(6, int.class, "endY", false, "END_Y");
        public final static Property WinWidth = new Property(7, int.class, "winWidth", false, "WIN_WIDTH");
        public final static Property WinHeight = new Property(8, int.class, "winHeight", false, "WIN_HEIGHT");
        /**
         * The five short properties are stored in NOT NULL INTEGER columns. They are widened to
         * long when bound and read back with getShort.
         */
        public final static Property WaitMode = new Property(9, short.class, "waitMode", false, "WAIT_MODE");
        public final static Property BorderType = new Property(10, short.class, "borderType", false, "BORDER_TYPE");
        public final static Property PlayOrientation = new Property(11, short.class, "playOrientation", false, "PLAY_ORIENTATION");
        public final static Property PlaySpeed = new Property(12, short.class, "playSpeed", false, "PLAY_SPEED");
        public final static Property WinColor = new Property(13, short.class, "winColor", false, "WIN_COLOR");
        public final static Property BorderImgPath = new Property(14, String.class, "borderImgPath", false, "BORDER_IMG_PATH");
    }

    /**
     * Built on the first call to _queryProgramNode_WindowNodes and reused after that. It is only
     * assigned inside a block synchronized on this DAO.
     */
    private Query<WindowNode> programNode_WindowNodesQuery;
    /**
     * Null when the single-argument constructor is used, in which case attachEntity hands entities
     * a null session.
     */
    private DaoSession daoSession;


    public WindowNodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session in a field so attachEntity can pass it to each entity.
     */
    public WindowNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this when the table already exists does
        // nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PROGRAM_ID has no NOT NULL, so a window row can exist without a program. The column
        // order must match the Properties ordinals because reads are positional.
        db.execSQL("CREATE TABLE " + constraint + "\"WINDOW_NODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PROGRAM_ID\" INTEGER," + // 1: programId
                "\"WINDOW_NAME\" TEXT," + // 2: windowName
                "\"START_X\" INTEGER NOT NULL ," + // 3: startX
                "\"START_Y\" INTEGER NOT NULL ," + // 4: startY
                "\"END_X\" INTEGER NOT NULL ," + // 5: endX
                "\"END_Y\" INTEGER NOT NULL ," + // 6: endY
                "\"WIN_WIDTH\" INTEGER NOT NULL ," + // 7: winWidth
                "\"WIN_HEIGHT\" INTEGER NOT NULL ," + // 8: winHeight
                "\"WAIT_MODE\" INTEGER NOT NULL ," + // 9: waitMode
                "\"BORDER_TYPE\" INTEGER NOT NULL ," + // 10: borderType
                "\"PLAY_ORIENTATION\" INTEGER NOT NULL ," + // 11: playOrientation
                "\"PLAY_SPEED\" INTEGER NOT NULL ," + // 12: playSpeed
                "\"WIN_COLOR\" INTEGER NOT NULL ," + // 13: winColor
                "\"BORDER_IMG_PATH\" TEXT);"); // 14: borderImgPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WINDOW_NODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WindowNode entity) {
        // Clearing first means every index skipped below for a null value, such as a null
        // programId, goes in as NULL instead of the previous row's value.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL so SQLite assigns the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long programId = entity.getProgramId();
        if (programId != null) {
            stmt.bindLong(2, programId);
        }
 
        String windowName = entity.getWindowName();
        if (windowName != null) {
            stmt.bindString(3, windowName);
        }
        stmt.bindLong(4, entity.getStartX());
        stmt.bindLong(5, entity.getStartY());
        stmt.bindLong(6, entity.getEndX());
        stmt.bindLong(7, entity.getEndY());
        stmt.bindLong(8, entity.getWinWidth());
        stmt.bindLong(9, entity.getWinHeight());
        // The short values are widened to long. Each bind index is the ordinal plus one: WaitMode
        // has ordinal 9 and binds at 10.
        stmt.bindLong(10, entity.getWaitMode());
        stmt.bindLong(11, entity.getBorderType());
        stmt.bindLong(12, entity.getPlayOrientation());
        stmt.bindLong(13, entity.getPlaySpeed());
        stmt.bindLong(14, entity.getWinColor());
 
        String borderImgPath = entity.getBorderImgPath();
        if (borderImgPath != null) {
            stmt.bindString(15, borderImgPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WindowNode entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement. Both overloads
        // must change together or the two write paths will store different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long programId = entity.getProgramId();
        if (programId != null) {
            stmt.bindLong(2, programId);
        }
 
        String windowName = entity.getWindowName();
        if (windowName != null) {
            stmt.bindString(3, windowName);
        }
        stmt.bindLong(4, entity.getStartX());
        stmt.bindLong(5, entity.getStartY());
        stmt.bindLong(6, entity.getEndX());
        stmt.bindLong(7, entity.getEndY());
        stmt.bindLong(8, entity.getWinWidth());
        stmt.bindLong(9, entity.getWinHeight());
        stmt.bindLong(10, entity.getWaitMode());
        stmt.bindLong(11, entity.getBorderType());
        stmt.bindLong(12, entity.getPlayOrientation());
        stmt.bindLong(13, entity.getPlaySpeed());
        stmt.bindLong(14, entity.getWinColor());
 
        String borderImgPath = entity.getBorderImgPath();
        if (borderImgPath != null) {
            stmt.bindString(15, borderImgPath);
        }
    }

    @Override
    protected final void attachEntity(WindowNode entity) {
        super.attachEntity(entity);
        // After the superclass attach, the entity receives this DAO's session, or null if it was
        // built without one.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. A NULL _id gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WindowNode readEntity(Cursor cursor, int offset) {
        // Reads by position from offset. Nullable columns (id, programId, windowName,
        // borderImgPath) are checked with isNull so that NULL yields null, while the NOT NULL int
        // and short columns are read directly.
        WindowNode entity = new WindowNode(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // programId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // windowName
            cursor.getInt(offset + 3), // startX
            cursor.getInt(offset + 4), // startY
            cursor.getInt(offset + 5), // endX
            cursor.getInt(offset + 6), // endY
            cursor.getInt(offset + 7), // winWidth
            cursor.getInt(offset + 8), // winHeight
            cursor.getShort(offset + 9), // waitMode
            cursor.getShort(offset + 10), // borderType
            cursor.getShort(offset + 11), // playOrientation
            cursor.getShort(offset + 12), // playSpeed
            cursor.getShort(offset + 13), // winColor
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // borderImgPath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WindowNode entity, int offset) {
        // Overwrites every field of an existing instance, id included, in the same column order as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProgramId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWindowName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartX(cursor.getInt(offset + 3));
        entity.setStartY(cursor.getInt(offset + 4));
        entity.setEndX(cursor.getInt(offset + 5));
        entity.setEndY(cursor.getInt(offset + 6));
        entity.setWinWidth(cursor.getInt(offset + 7));
        entity.setWinHeight(cursor.getInt(offset + 8));
        entity.setWaitMode(cursor.getShort(offset + 9));
        entity.setBorderType(cursor.getShort(offset + 10));
        entity.setPlayOrientation(cursor.getShort(offset + 11));
        entity.setPlaySpeed(cursor.getShort(offset + 12));
        entity.setWinColor(cursor.getShort(offset + 13));
        entity.setBorderImgPath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WindowNode entity, long rowId) {
        // Stores the rowid returned by the insert as the entity's id. Since _id aliases the rowid,
        // the two are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WindowNode entity) {
        // A null entity yields a null key instead of being dereferenced.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WindowNode entity) {
        // True once an id is present, whether set by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** Internal query to resolve the "windowNodes" to-many relationship of ProgramNode. */
    public List<WindowNode> _queryProgramNode_WindowNodes(Long programId) {
        // The lock covers only the one-time build, so two threads making the first call at the
        // same moment do not both build and assign the cached query. The parameter binding and
        // listing below run outside the lock.
        synchronized (this) {
            if (programNode_WindowNodesQuery == null) {
                QueryBuilder<WindowNode> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the built query. The real program id
                // is set on every call below.
                queryBuilder.where(Properties.ProgramId.eq(null));
                programNode_WindowNodesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting the
        // parameter here does not disturb a value another thread has set.
        Query<WindowNode> query = programNode_WindowNodesQuery.forCurrentThread();
        // For example, calling with programId 7 binds 7 into slot 0, and list returns every
        // WINDOW_NODE row whose PROGRAM_ID is 7.
        query.setParameter(0, programId);
        return query.list();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
