/*
 * Maps ScreenNode objects to rows of the SCREEN_NODE SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id held in the _id column. The static createTable and dropTable create and
 * remove the table. The two bindValues overloads write an entity's fields into prepared
 * statements, and readKey and the two readEntity overloads turn a cursor row back into a key or an
 * entity. One column order is shared by the Properties ordinals, the CREATE TABLE text, the bind
 * indexes (ordinal plus one) and the cursor positions (offset plus ordinal), so all four must
 * change together. When the DAO is built with a session, attachEntity hands that DaoSession to
 * each entity it attaches.
 */
package com.solnetia.ledcenter3.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnetia.ledcenter3.treeview.node.ScreenNode;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SCREEN_NODE".
*/
public class ScreenNodeDao extends AbstractDao<ScreenNode, Long> {

    /**
     * The same table name is also written as a literal inside createTable and dropTable, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "SCREEN_NODE";

    /**
     * Properties of entity ScreenNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor position relative to offset and is one less than the
         * bind index: ScreenName has ordinal 2, so it is read at offset + 2 and bound at index 3.
         * Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int properties such as Type, IpPort, ScreenWidth and ScreenHeight map to NOT
         * NULL INTEGER columns. String and boxed Integer properties map to nullable columns.
         */
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property ScreenName = new Property(2, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property IpAddress = new Property(3, String.class, "ipAddress", false, "IP_ADDRESS");
        public final static Property MacAddress = new Property(4, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property IpPort = new Property(5, int.class, "ipPort", false, "IP_PORT");
        public final static Property ScreenWidth = new Property(6, int.class, "screenWidth", false, "SCREEN_WIDTH");
        public final static Property ScreenHeight = new Property(7, int.class, "screenHeight", false, "SCREEN_HEIGHT");
        public final static Property Model = new Property(8, String.class, "model", false, "MODEL");
        public final static Property AppVserion = new Property(9, String.class, "appVserion", false, "APP_VSERION");
        public final static Property BosVserion = new Property(10, String.class, "bosVserion", false, "BOS_VSERION");
        public final static Property BoardPicturePath = new Property(11, String.class, "boardPicturePath", false, "BOARD_PICTURE_PATH");
        public final static Property IdCode = new Property(12, String.class, "idCode", false, "ID_CODE");
        public final static Property Cpid = new Property(13, String.class, "cpid", false, "CPID");
        public final static Property SizeModel = new Property(14, String.class, "sizeModel", false, "SIZE_MODEL");
        /**
         * ColorModel, FontLibrarySurport, FontLibraryEncode and SpecialSet are boxed Integer, so
         * unlike the int columns they can be stored as NULL and come back as null instead of 0.
         */
        public final static Property ColorModel = new Property(15, Integer.class, "colorModel", false, "COLOR_MODEL");
        public final static Property FontLibrarySurport = new Property(16, Integer.class, "fontLibrarySurport", false, "FONT_LIBRARY_SURPORT");
        public final static Property FontLibraryEncode = new Property(17, Integer.class, "fontLibraryEncode", false, "FONT_LIBRARY_ENCODE");
        public final static Property FontLibInclude = new Property(18, String.class, "fontLibInclude", false, "FONT_LIB_INCLUDE");
        public final static Property SpecialSet = new Property(19, Integer.class, "specialSet", false, "SPECIAL_SET");
    }

    /**
     * Stays null when the single-argument constructor is used, and attachEntity then passes that
     * null on to every entity.
     */
    private DaoSession daoSession;


    public ScreenNodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the superclass and is also kept in this field, because attachEntity
     * reads it from here.
     */
    public ScreenNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, which is why
        // inserting with a null id yields a fresh key that updateKeyAfterInsert copies back. The
        // columns must stay in Properties ordinal order because every read is by position.
        db.execSQL("CREATE TABLE " + constraint + "\"SCREEN_NODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"SCREEN_NAME\" TEXT," + // 2: screenName
                "\"IP_ADDRESS\" TEXT," + // 3: ipAddress
                "\"MAC_ADDRESS\" TEXT," + // 4: macAddress
                "\"IP_PORT\" INTEGER NOT NULL ," + // 5: ipPort
                "\"SCREEN_WIDTH\" INTEGER NOT NULL ," + // 6: screenWidth
                "\"SCREEN_HEIGHT\" INTEGER NOT NULL ," + // 7: screenHeight
                "\"MODEL\" TEXT," + // 8: model
                "\"APP_VSERION\" TEXT," + // 9: appVserion
                "\"BOS_VSERION\" TEXT," + // 10: bosVserion
                "\"BOARD_PICTURE_PATH\" TEXT," + // 11: boardPicturePath
                "\"ID_CODE\" TEXT," + // 12: idCode
                "\"CPID\" TEXT," + // 13: cpid
                "\"SIZE_MODEL\" TEXT," + // 14: sizeModel
                "\"COLOR_MODEL\" INTEGER," + // 15: colorModel
                "\"FONT_LIBRARY_SURPORT\" INTEGER," + // 16: fontLibrarySurport
                "\"FONT_LIBRARY_ENCODE\" INTEGER," + // 17: fontLibraryEncode
                "\"FONT_LIB_INCLUDE\" TEXT," + // 18: fontLibInclude
                "\"SPECIAL_SET\" INTEGER);"); // 19: specialSet
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCREEN_NODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScreenNode entity) {
        // The statement is reused across rows, so bindings are cleared first. Any index skipped
        // below for a null value is then sent as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound (NULL), which lets SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Type is a primitive, so it is always bound, matching its NOT NULL column.
        stmt.bindLong(2, entity.getType());
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(3, screenName);
        }
 
        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(4, ipAddress);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(5, macAddress);
        }
        // These three primitives are always bound, and each index is the ordinal plus one: IpPort
        // has ordinal 5 and binds at 6.
        stmt.bindLong(6, entity.getIpPort());
        stmt.bindLong(7, entity.getScreenWidth());
        stmt.bindLong(8, entity.getScreenHeight());
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        String appVserion = entity.getAppVserion();
        if (appVserion != null) {
            stmt.bindString(10, appVserion);
        }
 
        String bosVserion = entity.getBosVserion();
        if (bosVserion != null) {
            stmt.bindString(11, bosVserion);
        }
 
        String boardPicturePath = entity.getBoardPicturePath();
        if (boardPicturePath != null) {
            stmt.bindString(12, boardPicturePath);
        }
 
        String idCode = entity.getIdCode();
        if (idCode != null) {
            stmt.bindString(13, idCode);
        }
 
        String cpid = entity.getCpid();
        if (cpid != null) {
            stmt.bindString(14, cpid);
        }
 
        String sizeModel = entity.getSizeModel();
        if (sizeModel != null) {
            stmt.bindString(15, sizeModel);
        }
 
        // Integer values are widened to long for bindLong. A null Integer leaves the NULL left by
        // clearBindings.
        Integer colorModel = entity.getColorModel();
        if (colorModel != null) {
            stmt.bindLong(16, colorModel);
        }
 
        Integer fontLibrarySurport = entity.getFontLibrarySurport();
        if (fontLibrarySurport != null) {
            stmt.bindLong(17, fontLibrarySurport);
        }
 
        Integer fontLibraryEncode = entity.getFontLibraryEncode();
        if (fontLibraryEncode != null) {
            stmt.bindLong(18, fontLibraryEncode);
        }
 
        String fontLibInclude = entity.getFontLibInclude();
        if (fontLibInclude != null) {
            stmt.bindString(19, fontLibInclude);
        }
 
        Integer specialSet = entity.getSpecialSet();
        if (specialSet != null) {
            stmt.bindLong(20, specialSet);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScreenNode entity) {
        // Does the same binding as the DatabaseStatement overload but for the platform
        // SQLiteStatement. Keep both overloads in step when a column changes, or the two write
        // paths will store different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(3, screenName);
        }
 
        String ipAddress = entity.getIpAddress();
        if (ipAddress != null) {
            stmt.bindString(4, ipAddress);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(5, macAddress);
        }
        stmt.bindLong(6, entity.getIpPort());
        stmt.bindLong(7, entity.getScreenWidth());
        stmt.bindLong(8, entity.getScreenHeight());
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(9, model);
        }
 
        String appVserion = entity.getAppVserion();
        if (appVserion != null) {
            stmt.bindString(10, appVserion);
        }
 
        String bosVserion = entity.getBosVserion();
        if (bosVserion != null) {
            stmt.bindString(11, bosVserion);
        }
 
        String boardPicturePath = entity.getBoardPicturePath();
        if (boardPicturePath != null) {
            stmt.bindString(12, boardPicturePath);
        }
 
        String idCode = entity.getIdCode();
        if (idCode != null) {
            stmt.bindString(13, idCode);
        }
 
        String cpid = entity.getCpid();
        if (cpid != null) {
            stmt.bindString(14, cpid);
        }
 
        String sizeModel = entity.getSizeModel();
        if (sizeModel != null) {
            stmt.bindString(15, sizeModel);
        }
 
        Integer colorModel = entity.getColorModel();
        if (colorModel != null) {
            stmt.bindLong(16, colorModel);
        }
 
        Integer fontLibrarySurport = entity.getFontLibrarySurport();
        if (fontLibrarySurport != null) {
            stmt.bindLong(17, fontLibrarySurport);
        }
 
        Integer fontLibraryEncode = entity.getFontLibraryEncode();
        if (fontLibraryEncode != null) {
            stmt.bindLong(18, fontLibraryEncode);
        }
 
        String fontLibInclude = entity.getFontLibInclude();
        if (fontLibInclude != null) {
            stmt.bindString(19, fontLibInclude);
        }
 
        Integer specialSet = entity.getSpecialSet();
        if (specialSet != null) {
            stmt.bindLong(20, specialSet);
        }
    }

    @Override
    protected final void attachEntity(ScreenNode entity) {
        // The superclass attach runs first, then the entity receives this DAO's session, which is
        // null if none was supplied.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of the row. A NULL _id gives null rather than the
        // 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ScreenNode readEntity(Cursor cursor, int offset) {
        // Reads the columns by position starting at offset, so the same code can read this
        // entity's columns out of a wider row. NOT NULL int columns use getInt directly. Nullable
        // columns are checked with isNull first, because getInt and getLong would turn NULL into
        // 0.
        ScreenNode entity = new ScreenNode(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // screenName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ipAddress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // macAddress
            cursor.getInt(offset + 5), // ipPort
            cursor.getInt(offset + 6), // screenWidth
            cursor.getInt(offset + 7), // screenHeight
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // model
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // appVserion
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bosVserion
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // boardPicturePath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // idCode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cpid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // sizeModel
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // colorModel
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // fontLibrarySurport
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // fontLibraryEncode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // fontLibInclude
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) // specialSet
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ScreenNode entity, int offset) {
        // Refills an existing instance in place using the same column order as the constructor
        // form above. Every field is overwritten, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setScreenName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIpAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMacAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIpPort(cursor.getInt(offset + 5));
        entity.setScreenWidth(cursor.getInt(offset + 6));
        entity.setScreenHeight(cursor.getInt(offset + 7));
        entity.setModel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppVserion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBosVserion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBoardPicturePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIdCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCpid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSizeModel(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setColorModel(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setFontLibrarySurport(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setFontLibraryEncode(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setFontLibInclude(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSpecialSet(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ScreenNode entity, long rowId) {
        // Copies the new rowid into the entity so it has its key after insert. Because _id aliases
        // the rowid, this is the stored _id; for example, an insert that yields rowid 42 sets id
        // to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ScreenNode entity) {
        // A null entity gives a null key instead of being dereferenced.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScreenNode entity) {
        // True once the entity has an id, whether the caller set it or updateKeyAfterInsert
        // assigned it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
