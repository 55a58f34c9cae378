package com.solnetia.ledcenter3.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnetia.ledcenter3.treeview.node.ProgramNode;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "PROGRAM_NODE".
*/
public class ProgramNodeDao extends AbstractDao<ProgramNode, Long> {

    public static final String TABLENAME = "PROGRAM_NODE";

    /**
     * Properties of entity ProgramNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column index and the bind index is ordinal plus one, so
         * WINDOW_OVERLAP at ordinal 13 binds at 14. The order follows the full ProgramNode
         * constructor.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * SCREEN_ID is nullable and is the column matched by _queryScreenNode_ProgramNodes.
         */
        public final static Property ScreenId = new Property(1, Long.class, "screenId", false, "SCREEN_ID");
        public final static Property ProgramName = new Property(2, String.class, "programName", false, "PROGRAM_NAME");
        public final static Property BackgroundPicPath = new Property(3, String.class, "backgroundPicPath", false, "BACKGROUND_PIC_PATH");
        public final static Property LayoutModel = new Property(4, short.class, "layoutModel", false, "LAYOUT_MODEL");
        public final static Property RecycleCount = new Property(5, int.class, "recycleCount", false, "RECYCLE_COUNT");
        public final static Property PlayDuration = new Property(6, int.class, "playDuration", false, "PLAY_DURATION");
        public final static Property HasLimit = new Property(7, short.class, "hasLimit", false, "HAS_LIMIT");
        public final static Property WeekDays = new Property(8, String.class, "weekDays", false, "WEEK_DAYS");
        public final static Property StartTime = new Property(9, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(10, String.class, "endTime", false, "END_TIME");
        /**
         * INDEX is an SQL keyword. Every statement greenDAO builds quotes column names, and so does
         * createTable below.
         */
        public final static Property Index = new Property(11, int.class, "index", false, "INDEX");
        public final static Property WindowLayoutPattern = new Property(12, int.class, "windowLayoutPattern", false, "WINDOW_LAYOUT_PATTERN");
        /**
         * Boxed, so the column may hold NULL. The entity's getter reads a NULL back as 1.
         */
        public final static Property WindowOverlap = new Property(13, Integer.class, "windowOverlap", false, "WINDOW_OVERLAP");
    }

    /**
     * The query is built once on first use and then shared. Each call takes a copy for its own
     * thread before setting the parameter.
     */
    private Query<ProgramNode> screenNode_ProgramNodesQuery;
    /**
     * This stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    public ProgramNodeDao(DaoConfig config) {
        super(config);
    }
    
    public ProgramNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROGRAM_NODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCREEN_ID\" INTEGER," + // 1: screenId
                "\"PROGRAM_NAME\" TEXT," + // 2: programName
                "\"BACKGROUND_PIC_PATH\" TEXT," + // 3: backgroundPicPath
                "\"LAYOUT_MODEL\" INTEGER NOT NULL ," + // 4: layoutModel
                "\"RECYCLE_COUNT\" INTEGER NOT NULL ," + // 5: recycleCount
                "\"PLAY_DURATION\" INTEGER NOT NULL ," + // 6: playDuration
                "\"HAS_LIMIT\" INTEGER NOT NULL ," + // 7: hasLimit
                "\"WEEK_DAYS\" TEXT," + // 8: weekDays
                "\"START_TIME\" TEXT," + // 9: startTime
                "\"END_TIME\" TEXT," + // 10: endTime
                "\"INDEX\" INTEGER NOT NULL ," + // 11: index
                "\"WINDOW_LAYOUT_PATTERN\" INTEGER NOT NULL ," + // 12: windowLayoutPattern
                "\"WINDOW_OVERLAP\" INTEGER);"); // 13: windowOverlap
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROGRAM_NODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProgramNode entity) {
        // Null fields are skipped rather than bound. Clearing first keeps the previous entity's
        // values out of those columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null screenId leaves SCREEN_ID as NULL, so this row is never returned for any screen
        // id in the relation query.
        Long screenId = entity.getScreenId();
        if (screenId != null) {
            stmt.bindLong(2, screenId);
        }
 
        String programName = entity.getProgramName();
        if (programName != null) {
            stmt.bindString(3, programName);
        }
 
        String backgroundPicPath = entity.getBackgroundPicPath();
        if (backgroundPicPath != null) {
            stmt.bindString(4, backgroundPicPath);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getLayoutModel());
        stmt.bindLong(6, entity.getRecycleCount());
        stmt.bindLong(7, entity.getPlayDuration());
        stmt.bindLong(8, entity.getHasLimit());
 
        String weekDays = entity.getWeekDays();
        if (weekDays != null) {
            stmt.bindString(9, weekDays);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(10, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(11, endTime);
        }
        stmt.bindLong(12, entity.getIndex());
        stmt.bindLong(13, entity.getWindowLayoutPattern());
 
        // The getter turns a null field into 1, so this column is always written.
        Integer windowOverlap = entity.getWindowOverlap();
        if (windowOverlap != null) {
            stmt.bindLong(14, windowOverlap);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProgramNode entity) {
        // This must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long screenId = entity.getScreenId();
        if (screenId != null) {
            stmt.bindLong(2, screenId);
        }
 
        String programName = entity.getProgramName();
        if (programName != null) {
            stmt.bindString(3, programName);
        }
 
        String backgroundPicPath = entity.getBackgroundPicPath();
        if (backgroundPicPath != null) {
            stmt.bindString(4, backgroundPicPath);
        }
        stmt.bindLong(5, entity.getLayoutModel());
        stmt.bindLong(6, entity.getRecycleCount());
        stmt.bindLong(7, entity.getPlayDuration());
        stmt.bindLong(8, entity.getHasLimit());
 
        String weekDays = entity.getWeekDays();
        if (weekDays != null) {
            stmt.bindString(9, weekDays);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(10, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(11, endTime);
        }
        stmt.bindLong(12, entity.getIndex());
        stmt.bindLong(13, entity.getWindowLayoutPattern());
 
        Integer windowOverlap = entity.getWindowOverlap();
        if (windowOverlap != null) {
            stmt.bindLong(14, windowOverlap);
        }
    }

    @Override
    protected final void attachEntity(ProgramNode entity) {
        super.attachEntity(entity);
        // The entity receives the session this DAO was built with, which may be null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ProgramNode readEntity(Cursor cursor, int offset) {
        // The argument order must match the ProgramNode constructor and the property ordinals.
        ProgramNode entity = new ProgramNode(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // screenId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // programName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // backgroundPicPath
            cursor.getShort(offset + 4), // layoutModel
            cursor.getInt(offset + 5), // recycleCount
            cursor.getInt(offset + 6), // playDuration
            cursor.getShort(offset + 7), // hasLimit
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // weekDays
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // startTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // endTime
            cursor.getInt(offset + 11), // index
            cursor.getInt(offset + 12), // windowLayoutPattern
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // windowOverlap
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProgramNode entity, int offset) {
        // This refreshes an existing instance in place with the same mapping as the constructor
        // form. The cast picks setWindowOverlap(Integer), which keeps a NULL column as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScreenId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProgramName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBackgroundPicPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLayoutModel(cursor.getShort(offset + 4));
        entity.setRecycleCount(cursor.getInt(offset + 5));
        entity.setPlayDuration(cursor.getInt(offset + 6));
        entity.setHasLimit(cursor.getShort(offset + 7));
        entity.setWeekDays(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStartTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIndex(cursor.getInt(offset + 11));
        entity.setWindowLayoutPattern(cursor.getInt(offset + 12));
        entity.setWindowOverlap(cursor.isNull(offset + 13) ? (Integer) null : (Integer) cursor.getInt(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ProgramNode entity, long rowId) {
        // The insert's rowid is the _id value, so it becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProgramNode entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProgramNode entity) {
        // The entity must not be null here, unlike getKey.
        return entity.getId() != null;
    }

    /** Internal query to resolve the "programNodes" to-many relationship of ScreenNode. */
    public List<ProgramNode> _queryScreenNode_ProgramNodes(Long screenId) {
        // The lock covers only the lazy creation, so concurrent first calls cannot each build and
        // overwrite the shared query.
        synchronized (this) {
            if (screenNode_ProgramNodesQuery == null) {
                QueryBuilder<ProgramNode> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0; the actual screenId is set on every
                // call below.
                queryBuilder.where(Properties.ScreenId.eq(null));
                screenNode_ProgramNodesQuery = queryBuilder.build();
            }
        }
        Query<ProgramNode> query = screenNode_ProgramNodesQuery.forCurrentThread();
        query.setParameter(0, screenId);
        return query.list();
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Program rows may be updated after they are inserted.
        return true;
    }
    
}
