/*
 * Maps ItemNode objects to rows of the ITEM_NODE table and back for greenDAO. createTable and
 * dropTable manage the table, the two bindValues overloads copy an entity's fields into an insert
 * or update statement, and the two readEntity methods build or refresh an entity from one cursor
 * row. The same 56-column order is repeated in the Properties ordinals, the CREATE TABLE text,
 * every bind index and every cursor offset, so all of them must change together. The key methods
 * link the _id column to the entity id, taking it from the rowid after an insert.
 * _queryWindowNode_ItemNodes builds its query once, keeps it, and uses it to load the items whose
 * WINDOW_ID matches a given window.
 */
package com.solnetia.ledcenter3.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ItemNode.ItemType;
import com.solnetia.ledcenter3.treeview.node.ItemNode.ItemTypeConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "ITEM_NODE".
*/
public class ItemNodeDao extends AbstractDao<ItemNode, Long> {

    /**
     * This must match the name quoted in createTable and dropTable. DaoConfig takes the table name
     * from this field, while those two statements spell the name out themselves.
     */
    public static final String TABLENAME = "ITEM_NODE";

    /**
     * Properties of entity ItemNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column index and the bind index is ordinal plus one, so
         * SIMPLE_CONTENT at ordinal 55 binds at 56. The order follows the full ItemNode
         * constructor. WINDOW_ID is nullable and is the column matched by
         * _queryWindowNode_ItemNodes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * windowId points at a WindowNode row, but createTable declares no foreign key. The
         * database therefore neither checks the value nor removes items when their window row is
         * deleted.
         */
        public final static Property WindowId = new Property(1, Long.class, "windowId", false, "WINDOW_ID");
        /**
         * ITEM_TYPE holds ItemType.id as written by ItemTypeConverter, so its property is typed
         * with the column type Integer, not with the enum.
         */
        public final static Property ItemType = new Property(2, Integer.class, "itemType", false, "ITEM_TYPE");
        public final static Property ItemName = new Property(3, String.class, "itemName", false, "ITEM_NAME");
        /**
         * A primitive property type (int or short) marks a column that createTable declares NOT
         * NULL and that readEntity reads without an isNull check. Boxed types and String mark
         * nullable columns.
         */
        public final static Property Speed = new Property(4, int.class, "speed", false, "SPEED");
        public final static Property StayTime = new Property(5, int.class, "stayTime", false, "STAY_TIME");
        /**
         * Short properties are stored in INTEGER columns. bindValues widens them to long for
         * bindLong, and readEntity reads them back with getShort.
         */
        public final static Property ShowPattern = new Property(6, short.class, "showPattern", false, "SHOW_PATTERN");
        public final static Property TxtContent = new Property(7, String.class, "txtContent", false, "TXT_CONTENT");
        public final static Property TransEnable = new Property(8, int.class, "transEnable", false, "TRANS_ENABLE");
        public final static Property Compress = new Property(9, short.class, "compress", false, "COMPRESS");
        public final static Property TxtColor = new Property(10, int.class, "txtColor", false, "TXT_COLOR");
        public final static Property TxtSize = new Property(11, int.class, "txtSize", false, "TXT_SIZE");
        public final static Property ContentPattern = new Property(12, short.class, "contentPattern", false, "CONTENT_PATTERN");
        public final static Property LineHeightEnable = new Property(13, short.class, "lineHeightEnable", false, "LINE_HEIGHT_ENABLE");
        public final static Property LineHeight = new Property(14, int.class, "lineHeight", false, "LINE_HEIGHT");
        public final static Property YOffset = new Property(15, int.class, "yOffset", false, "Y_OFFSET");
        public final static Property LineTween = new Property(16, int.class, "lineTween", false, "LINE_TWEEN");
        public final static Property HAlign = new Property(17, short.class, "hAlign", false, "H_ALIGN");
        public final static Property VAlign = new Property(18, short.class, "vAlign", false, "V_ALIGN");
        public final static Property Bold = new Property(19, short.class, "bold", false, "BOLD");
        public final static Property Underline = new Property(20, short.class, "underline", false, "UNDERLINE");
        public final static Property Italic = new Property(21, short.class, "italic", false, "ITALIC");
        public final static Property TxtStyle = new Property(22, String.class, "txtStyle", false, "TXT_STYLE");
        public final static Property TxtBgColor = new Property(23, int.class, "txtBgColor", false, "TXT_BG_COLOR");
        public final static Property WindowColor = new Property(24, int.class, "windowColor", false, "WINDOW_COLOR");
        public final static Property ChangeFB = new Property(25, short.class, "changeFB", false, "CHANGE_FB");
        public final static Property ColorFullTxt = new Property(26, short.class, "colorFullTxt", false, "COLOR_FULL_TXT");
        public final static Property ColorTxtBg = new Property(27, String.class, "colorTxtBg", false, "COLOR_TXT_BG");
        public final static Property ColorFont = new Property(28, short.class, "colorFont", false, "COLOR_FONT");
        public final static Property ColorFontScr = new Property(29, String.class, "colorFontScr", false, "COLOR_FONT_SCR");
        public final static Property TimeZone = new Property(30, String.class, "timeZone", false, "TIME_ZONE");
        public final static Property IsChina = new Property(31, short.class, "isChina", false, "IS_CHINA");
        public final static Property TweentyFour = new Property(32, short.class, "tweentyFour", false, "TWEENTY_FOUR");
        public final static Property TwoDigitYear = new Property(33, short.class, "twoDigitYear", false, "TWO_DIGIT_YEAR");
        public final static Property Branch = new Property(34, short.class, "branch", false, "BRANCH");
        public final static Property Year = new Property(35, short.class, "year", false, "YEAR");
        public final static Property Month = new Property(36, short.class, "month", false, "MONTH");
        public final static Property Day = new Property(37, short.class, "day", false, "DAY");
        public final static Property Week = new Property(38, short.class, "week", false, "WEEK");
        public final static Property Hour = new Property(39, short.class, "hour", false, "HOUR");
        public final static Property Min = new Property(40, short.class, "min", false, "MIN");
        public final static Property Sec = new Property(41, short.class, "sec", false, "SEC");
        public final static Property TimeHand = new Property(42, short.class, "timeHand", false, "TIME_HAND");
        public final static Property TimeDegree = new Property(43, short.class, "timeDegree", false, "TIME_DEGREE");
        public final static Property TimePattern = new Property(44, short.class, "timePattern", false, "TIME_PATTERN");
        public final static Property Flicker = new Property(45, short.class, "flicker", false, "FLICKER");
        public final static Property TempOrHumi = new Property(46, short.class, "tempOrHumi", false, "TEMP_OR_HUMI");
        public final static Property TempType = new Property(47, short.class, "tempType", false, "TEMP_TYPE");
        public final static Property ImagePath = new Property(48, String.class, "imagePath", false, "IMAGE_PATH");
        public final static Property ScaleType = new Property(49, short.class, "scaleType", false, "SCALE_TYPE");
        public final static Property AntiShow = new Property(50, short.class, "antiShow", false, "ANTI_SHOW");
        public final static Property Repeat = new Property(51, int.class, "repeat", false, "REPEAT");
        public final static Property IsSelectMP3 = new Property(52, int.class, "isSelectMP3", false, "IS_SELECT_MP3");
        public final static Property ExtraMark = new Property(53, Integer.class, "extraMark", false, "EXTRA_MARK");
        public final static Property SimpleMode = new Property(54, Integer.class, "simpleMode", false, "SIMPLE_MODE");
        /**
         * Ordinal 55 is the last, so a row has 56 columns. A new property would take ordinal 56
         * and bind index 57, and would also have to be added to createTable, both bindValues, both
         * readEntity methods and the ItemNode constructor.
         */
        public final static Property SimpleContent = new Property(55, String.class, "simpleContent", false, "SIMPLE_CONTENT");
    }

    /**
     * Converts between ItemType and the id stored in ITEM_TYPE.
     */
    private final ItemTypeConverter itemTypeConverter = new ItemTypeConverter();
    /**
     * The query is built once on first use and then shared. Each call takes a copy for its own
     * thread before setting the parameter.
     */
    private Query<ItemNode> windowNode_ItemNodesQuery;


    /**
     * Builds a DAO from a config alone, with no session passed to the base class. DaoSession uses
     * the two-argument form below.
     */
    public ItemNodeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * ItemNode keeps no session of its own, so the session is only passed on to the base class
     * and attachEntity is not overridden.
     */
    public ItemNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "ITEM_NODE", so
        // running it on a database that already has the table does nothing instead of failing.
        // DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id declared as INTEGER PRIMARY KEY is the alias of the rowid, which is why
        // updateKeyAfterInsert can use the insert's rowId as the id. Columns for primitive fields
        // carry NOT NULL. WINDOW_ID, ITEM_TYPE, the TEXT columns, EXTRA_MARK and SIMPLE_MODE
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM_NODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WINDOW_ID\" INTEGER," + // 1: windowId
                "\"ITEM_TYPE\" INTEGER," + // 2: itemType
                "\"ITEM_NAME\" TEXT," + // 3: itemName
                "\"SPEED\" INTEGER NOT NULL ," + // 4: speed
                "\"STAY_TIME\" INTEGER NOT NULL ," + // 5: stayTime
                "\"SHOW_PATTERN\" INTEGER NOT NULL ," + // 6: showPattern
                "\"TXT_CONTENT\" TEXT," + // 7: txtContent
                "\"TRANS_ENABLE\" INTEGER NOT NULL ," + // 8: transEnable
                "\"COMPRESS\" INTEGER NOT NULL ," + // 9: compress
                "\"TXT_COLOR\" INTEGER NOT NULL ," + // 10: txtColor
                "\"TXT_SIZE\" INTEGER NOT NULL ," + // 11: txtSize
                "\"CONTENT_PATTERN\" INTEGER NOT NULL ," + // 12: contentPattern
                "\"LINE_HEIGHT_ENABLE\" INTEGER NOT NULL ," + // 13: lineHeightEnable
                "\"LINE_HEIGHT\" INTEGER NOT NULL ," + // 14: lineHeight
                "\"Y_OFFSET\" INTEGER NOT NULL ," + // 15: yOffset
                "\"LINE_TWEEN\" INTEGER NOT NULL ," + // 16: lineTween
                "\"H_ALIGN\" INTEGER NOT NULL ," + // 17: hAlign
                "\"V_ALIGN\" INTEGER NOT NULL ," + // 18: vAlign
                "\"BOLD\" INTEGER NOT NULL ," + // 19: bold
                "\"UNDERLINE\" INTEGER NOT NULL ," + // 20: underline
                "\"ITALIC\" INTEGER NOT NULL ," + // 21: italic
                "\"TXT_STYLE\" TEXT," + // 22: txtStyle
                "\"TXT_BG_COLOR\" INTEGER NOT NULL ," + // 23: txtBgColor
                "\"WINDOW_COLOR\" INTEGER NOT NULL ," + // 24: windowColor
                "\"CHANGE_FB\" INTEGER NOT NULL ," + // 25: changeFB
                "\"COLOR_FULL_TXT\" INTEGER NOT NULL ," + // 26: colorFullTxt
                "\"COLOR_TXT_BG\" TEXT," + // 27: colorTxtBg
                "\"COLOR_FONT\" INTEGER NOT NULL ," + // 28: colorFont
                "\"COLOR_FONT_SCR\" TEXT," + // 29: colorFontScr
                "\"TIME_ZONE\" TEXT," + // 30: timeZone
                "\"IS_CHINA\" INTEGER NOT NULL ," + // 31: isChina
                "\"TWEENTY_FOUR\" INTEGER NOT NULL ," + // 32: tweentyFour
                "\"TWO_DIGIT_YEAR\" INTEGER NOT NULL ," + // 33: twoDigitYear
                "\"BRANCH\" INTEGER NOT NULL ," + // 34: branch
                "\"YEAR\" INTEGER NOT NULL ," + // 35: year
                "\"MONTH\" INTEGER NOT NULL ," + // 36: month
                "\"DAY\" INTEGER NOT NULL ," + // 37: day
                "\"WEEK\" INTEGER NOT NULL ," + // 38: week
                "\"HOUR\" INTEGER NOT NULL ," + // 39: hour
                "\"MIN\" INTEGER NOT NULL ," + // 40: min
                "\"SEC\" INTEGER NOT NULL ," + // 41: sec
                "\"TIME_HAND\" INTEGER NOT NULL ," + // 42: timeHand
                "\"TIME_DEGREE\" INTEGER NOT NULL ," + // 43: timeDegree
                "\"TIME_PATTERN\" INTEGER NOT NULL ," + // 44: timePattern
                "\"FLICKER\" INTEGER NOT NULL ," + // 45: flicker
                "\"TEMP_OR_HUMI\" INTEGER NOT NULL ," + // 46: tempOrHumi
                "\"TEMP_TYPE\" INTEGER NOT NULL ," + // 47: tempType
                "\"IMAGE_PATH\" TEXT," + // 48: imagePath
                "\"SCALE_TYPE\" INTEGER NOT NULL ," + // 49: scaleType
                "\"ANTI_SHOW\" INTEGER NOT NULL ," + // 50: antiShow
                "\"REPEAT\" INTEGER NOT NULL ," + // 51: repeat
                "\"IS_SELECT_MP3\" INTEGER NOT NULL ," + // 52: isSelectMP3
                "\"EXTRA_MARK\" INTEGER," + // 53: extraMark
                "\"SIMPLE_MODE\" INTEGER," + // 54: simpleMode
                "\"SIMPLE_CONTENT\" TEXT);"); // 55: simpleContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is missing. DaoMaster.dropAllTables
        // passes its own flag straight through.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM_NODE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement whose placeholders follow the column order, so each bind index is the
     * property ordinal plus one: id at 1, windowId at 2, itemType at 3, and so on up to
     * simpleContent at 56. When id is null the _id placeholder stays unbound, that is NULL, and
     * SQLite then assigns a new rowid on insert.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ItemNode entity) {
        // Null fields are skipped rather than bound. Clearing first keeps the previous entity's
        // values out of those columns. Primitive fields are bound unconditionally, matching their
        // NOT NULL columns; extraMark and simpleMode come through getters that never return null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long windowId = entity.getWindowId();
        if (windowId != null) {
            stmt.bindLong(2, windowId);
        }
 
        ItemType itemType = entity.getItemType();
        if (itemType != null) {
            // The enum is stored as the number the converter returns, not as its name. readEntity
            // decodes that number through the same converter, so rows already written keep
            // whatever number was current when they were stored.
            stmt.bindLong(3, itemTypeConverter.convertToDatabaseValue(itemType));
        }
 
        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(4, itemName);
        }
        // Int fields such as speed are widened to long here. The short fields that follow,
        // starting with showPattern at index 7, are bound the same way.
        stmt.bindLong(5, entity.getSpeed());
        stmt.bindLong(6, entity.getStayTime());
        stmt.bindLong(7, entity.getShowPattern());
 
        String txtContent = entity.getTxtContent();
        if (txtContent != null) {
            stmt.bindString(8, txtContent);
        }
        stmt.bindLong(9, entity.getTransEnable());
        stmt.bindLong(10, entity.getCompress());
        stmt.bindLong(11, entity.getTxtColor());
        stmt.bindLong(12, entity.getTxtSize());
        stmt.bindLong(13, entity.getContentPattern());
        stmt.bindLong(14, entity.getLineHeightEnable());
        stmt.bindLong(15, entity.getLineHeight());
        stmt.bindLong(16, entity.getYOffset());
        stmt.bindLong(17, entity.getLineTween());
        stmt.bindLong(18, entity.getHAlign());
        stmt.bindLong(19, entity.getVAlign());
        stmt.bindLong(20, entity.getBold());
        stmt.bindLong(21, entity.getUnderline());
        stmt.bindLong(22, entity.getItalic());
 
        String txtStyle = entity.getTxtStyle();
        if (txtStyle != null) {
            stmt.bindString(23, txtStyle);
        }
        stmt.bindLong(24, entity.getTxtBgColor());
        stmt.bindLong(25, entity.getWindowColor());
        stmt.bindLong(26, entity.getChangeFB());
        stmt.bindLong(27, entity.getColorFullTxt());
 
        String colorTxtBg = entity.getColorTxtBg();
        if (colorTxtBg != null) {
            stmt.bindString(28, colorTxtBg);
        }
        stmt.bindLong(29, entity.getColorFont());
 
        String colorFontScr = entity.getColorFontScr();
        if (colorFontScr != null) {
            stmt.bindString(30, colorFontScr);
        }
 
        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(31, timeZone);
        }
        // The date and clock fields from isChina to tempType form one unbroken run: ordinals 31 to
        // 47, bound at indexes 32 to 48.
        stmt.bindLong(32, entity.getIsChina());
        stmt.bindLong(33, entity.getTweentyFour());
        stmt.bindLong(34, entity.getTwoDigitYear());
        stmt.bindLong(35, entity.getBranch());
        stmt.bindLong(36, entity.getYear());
        stmt.bindLong(37, entity.getMonth());
        stmt.bindLong(38, entity.getDay());
        stmt.bindLong(39, entity.getWeek());
        stmt.bindLong(40, entity.getHour());
        stmt.bindLong(41, entity.getMin());
        stmt.bindLong(42, entity.getSec());
        stmt.bindLong(43, entity.getTimeHand());
        stmt.bindLong(44, entity.getTimeDegree());
        stmt.bindLong(45, entity.getTimePattern());
        stmt.bindLong(46, entity.getFlicker());
        stmt.bindLong(47, entity.getTempOrHumi());
        stmt.bindLong(48, entity.getTempType());
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(49, imagePath);
        }
        stmt.bindLong(50, entity.getScaleType());
        stmt.bindLong(51, entity.getAntiShow());
        stmt.bindLong(52, entity.getRepeat());
        stmt.bindLong(53, entity.getIsSelectMP3());
 
        Integer extraMark = entity.getExtraMark();
        if (extraMark != null) {
            // extraMark at 54 and simpleMode at 55 are the only boxed Integer fields. Their
            // columns have no NOT NULL, so leaving them unbound stores NULL.
            stmt.bindLong(54, extraMark);
        }
 
        Integer simpleMode = entity.getSimpleMode();
        if (simpleMode != null) {
            stmt.bindLong(55, simpleMode);
        }
 
        String simpleContent = entity.getSimpleContent();
        if (simpleContent != null) {
            // This is the 56th and last placeholder. The statement greenDAO prepares must
            // therefore list all 56 columns in the order of createTable.
            stmt.bindString(56, simpleContent);
        }
    }

    /**
     * This overload is for callers that hold a platform SQLiteStatement instead of greenDAO's
     * DatabaseStatement wrapper. It uses the same index for every field.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ItemNode entity) {
        // This must stay identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long windowId = entity.getWindowId();
        if (windowId != null) {
            stmt.bindLong(2, windowId);
        }
 
        ItemType itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindLong(3, itemTypeConverter.convertToDatabaseValue(itemType));
        }
 
        String itemName = entity.getItemName();
        if (itemName != null) {
            stmt.bindString(4, itemName);
        }
        stmt.bindLong(5, entity.getSpeed());
        stmt.bindLong(6, entity.getStayTime());
        stmt.bindLong(7, entity.getShowPattern());
 
        String txtContent = entity.getTxtContent();
        if (txtContent != null) {
            stmt.bindString(8, txtContent);
        }
        stmt.bindLong(9, entity.getTransEnable());
        stmt.bindLong(10, entity.getCompress());
        stmt.bindLong(11, entity.getTxtColor());
        stmt.bindLong(12, entity.getTxtSize());
        stmt.bindLong(13, entity.getContentPattern());
        stmt.bindLong(14, entity.getLineHeightEnable());
        stmt.bindLong(15, entity.getLineHeight());
        stmt.bindLong(16, entity.getYOffset());
        stmt.bindLong(17, entity.getLineTween());
        stmt.bindLong(18, entity.getHAlign());
        stmt.bindLong(19, entity.getVAlign());
        stmt.bindLong(20, entity.getBold());
        stmt.bindLong(21, entity.getUnderline());
        stmt.bindLong(22, entity.getItalic());
 
        // As in the other overload, the index is ordinal plus one: txtStyle has ordinal 22 and
        // binds at 23.
        String txtStyle = entity.getTxtStyle();
        if (txtStyle != null) {
            stmt.bindString(23, txtStyle);
        }
        stmt.bindLong(24, entity.getTxtBgColor());
        stmt.bindLong(25, entity.getWindowColor());
        stmt.bindLong(26, entity.getChangeFB());
        stmt.bindLong(27, entity.getColorFullTxt());
 
        String colorTxtBg = entity.getColorTxtBg();
        if (colorTxtBg != null) {
            stmt.bindString(28, colorTxtBg);
        }
        stmt.bindLong(29, entity.getColorFont());
 
        String colorFontScr = entity.getColorFontScr();
        if (colorFontScr != null) {
            stmt.bindString(30, colorFontScr);
        }
 
        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(31, timeZone);
        }
        stmt.bindLong(32, entity.getIsChina());
        stmt.bindLong(33, entity.getTweentyFour());
        stmt.bindLong(34, entity.getTwoDigitYear());
        stmt.bindLong(35, entity.getBranch());
        stmt.bindLong(36, entity.getYear());
        stmt.bindLong(37, entity.getMonth());
        stmt.bindLong(38, entity.getDay());
        stmt.bindLong(39, entity.getWeek());
        stmt.bindLong(40, entity.getHour());
        stmt.bindLong(41, entity.getMin());
        stmt.bindLong(42, entity.getSec());
        stmt.bindLong(43, entity.getTimeHand());
        stmt.bindLong(44, entity.getTimeDegree());
        stmt.bindLong(45, entity.getTimePattern());
        stmt.bindLong(46, entity.getFlicker());
        stmt.bindLong(47, entity.getTempOrHumi());
        stmt.bindLong(48, entity.getTempType());
 
        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(49, imagePath);
        }
        stmt.bindLong(50, entity.getScaleType());
        stmt.bindLong(51, entity.getAntiShow());
        stmt.bindLong(52, entity.getRepeat());
        stmt.bindLong(53, entity.getIsSelectMP3());
 
        Integer extraMark = entity.getExtraMark();
        if (extraMark != null) {
            stmt.bindLong(54, extraMark);
        }
 
        Integer simpleMode = entity.getSimpleMode();
        if (simpleMode != null) {
            stmt.bindLong(55, simpleMode);
        }
 
        String simpleContent = entity.getSimpleContent();
        if (simpleContent != null) {
            stmt.bindString(56, simpleContent);
        }
    }

    /**
     * Reads only the _id column, so the key of a row can be found without building its entity. A
     * NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new ItemNode by reading column offset plus ordinal for each property. With offset
     * 0, for example, itemName comes from column 3 and simpleContent from column 55. Nullable
     * columns are checked with isNull first and yield null, while NOT NULL columns are read
     * straight into primitives.
     */
    @Override
    public ItemNode readEntity(Cursor cursor, int offset) {
        // The argument order must match the ItemNode constructor and the property ordinals.
        ItemNode entity = new ItemNode(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // windowId
            cursor.isNull(offset + 2) ? null : itemTypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemName
            cursor.getInt(offset + 4), // speed
            cursor.getInt(offset + 5), // stayTime
            cursor.getShort(offset + 6), // showPattern
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // txtContent
            cursor.getInt(offset + 8), // transEnable
            cursor.getShort(offset + 9), // compress
            cursor.getInt(offset + 10), // txtColor
            cursor.getInt(offset + 11), // txtSize
            cursor.getShort(offset + 12), // contentPattern
            cursor.getShort(offset + 13), // lineHeightEnable
            cursor.getInt(offset + 14), // lineHeight
            cursor.getInt(offset + 15), // yOffset
            cursor.getInt(offset + 16), // lineTween
            cursor.getShort(offset + 17), // hAlign
            cursor.getShort(offset + 18), // vAlign
            cursor.getShort(offset + 19), // bold
            cursor.getShort(offset + 20), // underline
            cursor.getShort(offset + 21), // italic
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // txtStyle
            cursor.getInt(offset + 23), // txtBgColor
            cursor.getInt(offset + 24), // windowColor
            cursor.getShort(offset + 25), // changeFB
            cursor.getShort(offset + 26), // colorFullTxt
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // colorTxtBg
            cursor.getShort(offset + 28), // colorFont
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // colorFontScr
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // timeZone
            cursor.getShort(offset + 31), // isChina
            cursor.getShort(offset + 32), // tweentyFour
            cursor.getShort(offset + 33), // twoDigitYear
            cursor.getShort(offset + 34), // branch
            cursor.getShort(offset + 35), // year
            cursor.getShort(offset + 36), // month
            cursor.getShort(offset + 37), // day
            cursor.getShort(offset + 38), // week
            cursor.getShort(offset + 39), // hour
            cursor.getShort(offset + 40), // min
            cursor.getShort(offset + 41), // sec
            cursor.getShort(offset + 42), // timeHand
            cursor.getShort(offset + 43), // timeDegree
            cursor.getShort(offset + 44), // timePattern
            cursor.getShort(offset + 45), // flicker
            cursor.getShort(offset + 46), // tempOrHumi
            cursor.getShort(offset + 47), // tempType
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // imagePath
            cursor.getShort(offset + 49), // scaleType
            cursor.getShort(offset + 50), // antiShow
            cursor.getInt(offset + 51), // repeat
            cursor.getInt(offset + 52), // isSelectMP3
            cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53), // extraMark
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54), // simpleMode
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55) // simpleContent
        );
        // The entity is returned without a session attached. Caching it in the identity scope is
        // left to the base class.
        return entity;
    }
     
    /**
     * Writes into an instance the caller already holds, so every field is replaced from the row,
     * including id. A field whose column is NULL is set to null rather than left with its old
     * value.
     */
    @Override
    public void readEntity(Cursor cursor, ItemNode entity, int offset) {
        // This refreshes an existing instance in place with the same mapping as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWindowId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // A NULL ITEM_TYPE yields a null itemType without calling the converter. Any other stored
        // int goes through convertToEntityProperty.
        entity.setItemType(cursor.isNull(offset + 2) ? null : itemTypeConverter.convertToEntityProperty(cursor.getInt(offset + 2)));
        entity.setItemName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSpeed(cursor.getInt(offset + 4));
        entity.setStayTime(cursor.getInt(offset + 5));
        entity.setShowPattern(cursor.getShort(offset + 6));
        entity.setTxtContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTransEnable(cursor.getInt(offset + 8));
        entity.setCompress(cursor.getShort(offset + 9));
        entity.setTxtColor(cursor.getInt(offset + 10));
        entity.setTxtSize(cursor.getInt(offset + 11));
        entity.setContentPattern(cursor.getShort(offset + 12));
        entity.setLineHeightEnable(cursor.getShort(offset + 13));
        entity.setLineHeight(cursor.getInt(offset + 14));
        entity.setYOffset(cursor.getInt(offset + 15));
        entity.setLineTween(cursor.getInt(offset + 16));
        entity.setHAlign(cursor.getShort(offset + 17));
        entity.setVAlign(cursor.getShort(offset + 18));
        entity.setBold(cursor.getShort(offset + 19));
        entity.setUnderline(cursor.getShort(offset + 20));
        entity.setItalic(cursor.getShort(offset + 21));
        entity.setTxtStyle(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTxtBgColor(cursor.getInt(offset + 23));
        entity.setWindowColor(cursor.getInt(offset + 24));
        entity.setChangeFB(cursor.getShort(offset + 25));
        entity.setColorFullTxt(cursor.getShort(offset + 26));
        entity.setColorTxtBg(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setColorFont(cursor.getShort(offset + 28));
        entity.setColorFontScr(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setTimeZone(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setIsChina(cursor.getShort(offset + 31));
        entity.setTweentyFour(cursor.getShort(offset + 32));
        entity.setTwoDigitYear(cursor.getShort(offset + 33));
        entity.setBranch(cursor.getShort(offset + 34));
        entity.setYear(cursor.getShort(offset + 35));
        entity.setMonth(cursor.getShort(offset + 36));
        entity.setDay(cursor.getShort(offset + 37));
        entity.setWeek(cursor.getShort(offset + 38));
        entity.setHour(cursor.getShort(offset + 39));
        entity.setMin(cursor.getShort(offset + 40));
        entity.setSec(cursor.getShort(offset + 41));
        entity.setTimeHand(cursor.getShort(offset + 42));
        entity.setTimeDegree(cursor.getShort(offset + 43));
        entity.setTimePattern(cursor.getShort(offset + 44));
        entity.setFlicker(cursor.getShort(offset + 45));
        entity.setTempOrHumi(cursor.getShort(offset + 46));
        entity.setTempType(cursor.getShort(offset + 47));
        entity.setImagePath(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setScaleType(cursor.getShort(offset + 49));
        entity.setAntiShow(cursor.getShort(offset + 50));
        entity.setRepeat(cursor.getInt(offset + 51));
        entity.setIsSelectMP3(cursor.getInt(offset + 52));
        entity.setExtraMark(cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53));
        entity.setSimpleMode(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54));
        entity.setSimpleContent(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
     }
    
    /**
     * The rowid comes back as a Long, so the caller sees the key it has just set. An insert that
     * SQLite stores at rowid 12, for example, leaves entity.getId() equal to 12.
     */
    @Override
    protected final Long updateKeyAfterInsert(ItemNode entity, long rowId) {
        // The insert's rowid is the _id value, so it becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives null instead of throwing. Otherwise this returns the id, which stays
     * null until the entity is given one or is inserted.
     */
    @Override
    public Long getKey(ItemNode entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * This returns false for an entity whose id has not been set, for example one that was built
     * but not yet inserted.
     */
    @Override
    public boolean hasKey(ItemNode entity) {
        // The entity must not be null here, unlike getKey.
        return entity.getId() != null;
    }

    /** Internal query to resolve the "itemNodes" to-many relationship of WindowNode. */
    public List<ItemNode> _queryWindowNode_ItemNodes(Long windowId) {
        // The lock covers only the lazy creation, so concurrent first calls cannot each build and
        // overwrite the shared query.
        synchronized (this) {
            // The null check runs again inside the lock. A thread that was waiting on the lock
            // therefore finds the query already built and reuses it.
            if (windowNode_ItemNodesQuery == null) {
                // queryBuilder() starts from this DAO's table, so the query selects ITEM_NODE rows
                // and maps them with readEntity.
                QueryBuilder<ItemNode> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0; the actual windowId is set on every
                // call below.
                queryBuilder.where(Properties.WindowId.eq(null));
                // Building turns the WINDOW_ID condition into a stored query whose only parameter
                // is at index 0.
                windowNode_ItemNodesQuery = queryBuilder.build();
            }
        }
        // This runs outside the lock, so callers on different threads can run their queries at the
        // same time, each on the instance for its own thread.
        Query<ItemNode> query = windowNode_ItemNodesQuery.forCurrentThread();
        // Parameter 0 is the WINDOW_ID condition. A null windowId binds NULL, and because
        // WINDOW_ID = NULL is never true in SQL, the list comes back empty instead of containing
        // the items that have no window.
        query.setParameter(0, windowId);
        // Runs the query and returns every matching row as an entity. Within a session's identity
        // scope, rows already loaded come back as the cached instances until DaoSession.clear
        // empties the scope.
        return query.list();
    }

    /**
     * Returning true lets update and save write changes to rows that already exist, finding them
     * by key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Item rows may be updated after they are inserted.
        return true;
    }
    
}
