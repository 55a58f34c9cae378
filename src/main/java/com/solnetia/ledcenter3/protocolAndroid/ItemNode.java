/*
 * Holds the settings of one entry in a program as a mutable bean: a type from ItemType, a name,
 * ids and many int or String attributes that only some types use (text layout, clock parts,
 * temperature mode, picture scaling, colourful-text sources). Fields start at declared defaults,
 * and the constructors and setters overwrite them. Identity rests only on id: equals and hashCode
 * read nothing else, so id must be non-null before either is called. cloneAttribute copies one
 * node's settings into another, choosing which fields to copy from the source's type.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;

/**
 * 节目中的单个条目
 * 保存某个具体类型节目的对应属性
 */
public class ItemNode {

    /**
     * Plain flag with its own getter and setter; no other method here reads it, and neither
     * cloneAttribute nor the full constructor sets it.
     */
    private boolean contentPatternChange;

    /**
     * Each constant carries a fixed numeric id (0 to 7, in declaration order) that
     * getItemTypeValue exposes, e.g. Picture gives 3 and TextOnPicture gives 7.
     */
    public enum ItemType {
        Text(0),
        Clock(1),
        Temp(2),
        Picture(3),
        Video(4),
        ColorfulTxt(5),
        DexColorfulTxt(6),
        TextOnPicture(7),
        ;

        final int id;

        ItemType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Leaves every field at its declared default, so the type is Text and id stays null until
     * setId is called.
     */
    public ItemNode() {}

    public ItemNode(ItemType type) {
        itemType = type;
    }

    /**
     * The string goes into txtContent, not into content, which keeps its empty default.
     */
    public ItemNode(ItemType type, String context) {
        itemType = type;
        this.txtContent = context;
    }

    /**
     * Assigns every parameter to the field of the same name, so positional callers must follow
     * this parameter order, which differs from the field declaration order. isExt, content and
     * contentPatternChange are not parameters and keep their defaults. Field initializers run
     * before this body, so every value passed here replaces the default, including null Strings.
     */
    public ItemNode(
            Long id, Long windowId,
            ItemType itemType, String itemName, int speed, int stayTime, int showPattern,
            String txtContent,
            int transEnable, int compress, int txtColor, int txtSize, int contentPattern,
            int lineHeightEnable, int lineHeight, int yOffset, int lineTween,
            int hAlign, int vAlign,
            int bold, int underline, int italic,
            String txtStyle,
            int txtBgColor, int windowColor, int changeFB,
            int colorFullTxt,
            String colorTxtBg, int colorFont, String colorFontScr,
            String timeZone, int isChina, int tweentyFour,
            int twoDigitYear, int branch, int year, int month,
            int day, int week, int hour, int min,
            int sec, int timeHand, int timeDegree, int timePattern,
            int flicker,
            int tempOrHumi, int tempType,
            String imagePath,
            int scaleType, int antiShow, int repeat
    ) {
        this.id = id;
        this.windowId = windowId;
        this.itemType = itemType;
        this.itemName = itemName;
        this.speed = speed;
        this.stayTime = stayTime;
        this.showPattern = showPattern;
        this.txtContent = txtContent;
        this.transEnable = transEnable;
        this.compress = compress;
        this.txtColor = txtColor;
        this.txtSize = txtSize;
        this.contentPattern = contentPattern;
        this.lineHeightEnable = lineHeightEnable;
        this.lineHeight = lineHeight;
        this.yOffset = yOffset;
        this.lineTween = lineTween;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        this.bold = bold;
        this.underline = underline;
        this.italic = italic;
        this.txtStyle = txtStyle;
        this.txtBgColor = txtBgColor;
        this.windowColor = windowColor;
        this.changeFB = changeFB;
        this.colorFullTxt = colorFullTxt;
        this.colorTxtBg = colorTxtBg;
        this.colorFont = colorFont;
        this.colorFontScr = colorFontScr;
        this.timeZone = timeZone;
        this.isChina = isChina;
        this.tweentyFour = tweentyFour;
        this.twoDigitYear = twoDigitYear;
        this.branch = branch;
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.timeHand = timeHand;
        this.timeDegree = timeDegree;
        this.timePattern = timePattern;
        this.flicker = flicker;
        this.tempOrHumi = tempOrHumi;
        this.tempType = tempType;
        this.imagePath = imagePath;
        this.scaleType = scaleType;
        this.antiShow = antiShow;
        this.repeat = repeat;
    }

    /**
     * Only the name is set; every other field, id included, keeps its default.
     */
    public ItemNode(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Separate int marker, 0 by default; no constructor sets it and cloneAttribute does not copy
     * it.
     */
    private int isExt = 0;

    public int getIsExt() {
        return isExt;
    }

    public void setIsExt(int ext) {
        isExt = ext;
    }

    /**
     * Two nodes with the same id are equal even if every other attribute differs. A null id on
     * this node throws NullPointerException at id.equals, while a null id on the other node just
     * yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemNode itemNode = (ItemNode) o;

        return id.equals(itemNode.id);
    }


    public boolean isContentPatternChange() {
        return contentPatternChange;
    }

    public void setContentPatternChange(boolean contentPatternChange) {
        this.contentPatternChange = contentPatternChange;
    }

    /**
     * Matches equals by hashing only id, which must be non-null. Changing id with setId while the
     * node sits in a hash-based collection leaves it under its old hash bucket.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    private Long id;
    private Long windowId;

    /**
     * New nodes default to Text unless a constructor or setItemType says otherwise.
     */
    private ItemType itemType = ItemType.Text;
    private String itemName;

    private int contentPattern;
    /**
     * Kept apart from txtContent; only setContent changes it, and no constructor or cloneAttribute
     * touches it.
     */
    private String content = "";

    /**
     * Defaults used when a constructor leaves these unset: speed 100, stay time 3, show pattern 1.
     */
    private int speed = 100;
    private int stayTime = 3;
    private int showPattern = 1;

    private int isChina;

    private int lineHeightEnable;
    private int lineHeight;
    private int yOffset;
    private int lineTween;

    /**
     * Time zone is held as an offset string, defaulting to "+00:00"; it is stored as given and
     * never parsed here.
     */
    private String timeZone = "+00:00";
    private int tweentyFour = 1;
    private int twoDigitYear = 0;
    private int branch = 1;
    private int year = 1;
    private int month = 1;
    private int day = 1;
    private int week = 1;
    private int timeHand = 0;
    private int timeDegree = 0;
    private int timePattern;
    private int flicker = 0;
    private int repeat = 1;

    private String txtContent = "";
    private int hAlign;
    private int vAlign;
    private int bold;
    private int underline;
    private int italic;
    private String txtStyle;
    /**
     * Colours are packed ARGB ints from Color.getRGB, so opaque yellow is 0xFFFFFF00, which reads
     * as -256 when the int is treated as signed.
     */
    private int txtColor = Color.YELLOW.getRGB();
    private int txtSize = 16;
    private int txtBgColor;
    private int transEnable = 0;
    /**
     * Opaque black packs to 0xFF000000, which is -16777216 as a signed int.
     */
    private int windowColor = Color.BLACK.getRGB();
    private int changeFB;
    private int compress;

    private int scaleType;
    private int antiShow;

    private String imagePath;

    private int colorFullTxt = 0;
    private int colorFont = 0;
    /**
     * Default colourful-text sources are relative path strings; this class stores them and never
     * opens them.
     */
    private String colorFontScr = "pics/colorful.jpg";
    private String colorTxtBg = "pics/colorful_h.gif";

    private int tempOrHumi;
    private int tempType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWindowId() {
        return windowId;
    }

    public void setWindowId(Long windowId) {
        this.windowId = windowId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    /**
     * Returns the enum's numeric id, e.g. Clock gives 1. It throws NullPointerException if
     * setItemType was given null.
     */
    public int getItemTypeValue() {
        return itemType.id;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStayTime() {
        return stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    public int getShowPattern() {
        return showPattern;
    }

    public void setShowPattern(int showPattern) {
        this.showPattern = showPattern;
    }

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }

    public int getIsChina() {
        return isChina;
    }

    public void setIsChina(int isChina) {
        this.isChina = isChina;
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
    }

    public int getTxtSize() {
        return txtSize;
    }

    public void setTxtSize(int txtSize) {
        this.txtSize = txtSize;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getHAlign() {
        return hAlign;
    }

    public void setHAlign(int hAlign) {
        this.hAlign = hAlign;
    }

    public int getVAlign() {
        return vAlign;
    }

    public void setVAlign(int vAlign) {
        this.vAlign = vAlign;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public String getTxtStyle() {
        return txtStyle;
    }

    public void setTxtStyle(String txtStyle) {
        this.txtStyle = txtStyle;
    }

    public int getTxtBgColor() {
        return txtBgColor;
    }

    public void setTxtBgColor(int txtBgColor) {
        this.txtBgColor = txtBgColor;
    }

    public int getWindowColor() {
        return windowColor;
    }

    public void setWindowColor(int windowColor) {
        this.windowColor = windowColor;
    }

    public int getChangeFB() {
        return changeFB;
    }

    public void setChangeFB(int changeFB) {
        this.changeFB = changeFB;
    }

    public int getColorFullTxt() {
        return colorFullTxt;
    }

    public void setColorFullTxt(int colorFullTxt) {
        this.colorFullTxt = colorFullTxt;
    }

    public String getColorTxtBg() {
        return colorTxtBg;
    }

    public void setColorTxtBg(String colorTxtBg) {
        this.colorTxtBg = colorTxtBg;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * Copies settings from t into this node and returns this node, so calls can be chained. Type,
     * name, stayTime and transEnable are always copied. Only the type-specific fields chosen by
     * the switch follow. id, windowId, isExt, content and contentPatternChange are never copied,
     * so the target keeps its own identity under equals and hashCode.
     */
    public ItemNode cloneAttribute(ItemNode t) {
        itemType = t.itemType;
        itemName = t.itemName;
        stayTime = t.stayTime;
        transEnable = t.transEnable;
        // The choice depends on the source's type, which has just been copied into this node.
        // Video and TextOnPicture have no case, so they get only the four common fields. A null
        // t.itemType makes the switch throw NullPointerException.
        switch (t.itemType) {
            // Text copies its layout, scroll and window colour, but not txtColor, txtSize or the
            // bold, italic and underline flags, so the target keeps its own values for those.
            case Text:
                txtContent = t.txtContent;
                hAlign = t.hAlign;
                windowColor = t.windowColor;
                speed = t.speed;
                contentPattern = t.contentPattern;
                showPattern = t.showPattern;
                lineHeight = t.lineHeight;
                compress = t.compress;
                yOffset = t.yOffset;
                vAlign = t.vAlign;
                lineTween = t.lineTween;
                break;

            // Picture copies image path, scaling, antiShow and repeat along with compress and
            // showPattern, but not speed.
            case Picture:
                compress = t.compress;
                showPattern = t.showPattern;
                imagePath = t.imagePath;
                scaleType = t.scaleType;
                antiShow = t.antiShow;
                repeat = t.repeat;
                break;
            // Temp copies the text, its colour and size, and the two temperature mode ints;
            // alignment and speed stay as they were.
            case Temp:
                txtContent = t.txtContent;
                txtColor = t.txtColor;
                txtSize = t.txtSize;
                tempOrHumi = t.tempOrHumi;
                tempType = t.tempType;
                break;
            // Clock copies the zone, every part toggle (year through sec), the hand, degree,
            // pattern and flicker settings, plus text, colour and size. It is the largest case,
            // with twenty fields.
            case Clock:
                timeZone = t.timeZone;
                isChina = t.isChina;
                lineTween = t.lineTween;
                tweentyFour = t.tweentyFour;
                twoDigitYear = t.twoDigitYear;
                branch = t.branch;
                year = t.year;
                month = t.month;
                day = t.day;
                week = t.week;
                hour = t.hour;
                min = t.min;
                sec = t.sec;
                timeHand = t.timeHand;
                timeDegree = t.timeDegree;
                timePattern = t.timePattern;
                flicker = t.flicker;
                txtContent = t.txtContent;
                txtColor = t.txtColor;
                txtSize = t.txtSize;
                break;
            // Same layout fields as Text minus windowColor, plus the background source and the
            // colorFont int.
            case ColorfulTxt:
                txtContent = t.txtContent;
                hAlign = t.hAlign;
                speed = t.speed;
                contentPattern = t.contentPattern;
                showPattern = t.showPattern;
                lineHeight = t.lineHeight;
                compress = t.compress;
                yOffset = t.yOffset;
                vAlign = t.vAlign;
                lineTween = t.lineTween;
                colorTxtBg = t.colorTxtBg;
                colorFont = t.colorFont;
                break;
            // Same layout fields as ColorfulTxt, but copies the font source path and colorFullTxt
            // instead of colorFont; both cases copy colorTxtBg.
            case DexColorfulTxt:
                txtContent = t.txtContent;
                hAlign = t.hAlign;
                speed = t.speed;
                contentPattern = t.contentPattern;
                showPattern = t.showPattern;
                lineHeight = t.lineHeight;
                compress = t.compress;
                yOffset = t.yOffset;
                vAlign = t.vAlign;
                lineTween = t.lineTween;
                colorFontScr = t.colorFontScr;
                colorTxtBg = t.colorTxtBg;
                colorFullTxt = t.colorFullTxt;
                break;
        }
        // The same instance that was modified is returned, not a new copy.
        return this;
    }

    public int getContentPattern() {
        return contentPattern;
    }

    public void setContentPattern(int contentPattern) {
        this.contentPattern = contentPattern;
    }

    public int getLineHeightEnable() {
        return lineHeightEnable;
    }

    public void setLineHeightEnable(int lineHeightEnable) {
        this.lineHeightEnable = lineHeightEnable;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getLineTween() {
        return lineTween;
    }

    public void setLineTween(int lineTween) {
        this.lineTween = lineTween;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getTweentyFour() {
        return tweentyFour;
    }

    public void setTweentyFour(int tweentyFour) {
        this.tweentyFour = tweentyFour;
    }

    public int getTwoDigitYear() {
        return twoDigitYear;
    }

    public void setTwoDigitYear(int twoDigitYear) {
        this.twoDigitYear = twoDigitYear;
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getTimeHand() {
        return timeHand;
    }

    public void setTimeHand(int timeHand) {
        this.timeHand = timeHand;
    }

    public int getTimeDegree() {
        return timeDegree;
    }

    public void setTimeDegree(int timeDegree) {
        this.timeDegree = timeDegree;
    }

    public int getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(int timePattern) {
        this.timePattern = timePattern;
    }

    public int getFlicker() {
        return flicker;
    }

    public void setFlicker(int flicker) {
        this.flicker = flicker;
    }

    public int getCompress() {
        return compress;
    }

    public void setCompress(int compress) {
        this.compress = compress;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getAntiShow() {
        return antiShow;
    }

    public void setAntiShow(int antiShow) {
        this.antiShow = antiShow;
    }

    public int getTempType() {
        return tempType;
    }

    /**
     * Stores the given int as tempType unchanged; no range is checked here.
     */
    public void setTempType(int type) {
        this.tempType = type;
    }

    public int getTempOrHumi() {
        return tempOrHumi;
    }

    /**
     * The argument, named mode, is stored as tempOrHumi unchanged.
     */
    public void setTempOrHumi(int mode) {
        this.tempOrHumi = mode;
    }

    public int getTransEnable() {
        return transEnable;
    }

    public void setTransEnable(int transEnable) {
        this.transEnable = transEnable;
    }

    /**
     * These defaults of 1 apply before any constructor body runs, even though the fields are
     * declared after the methods that use them; the field's position in the class has no effect.
     */
    private int hour = 1;
    private int min = 1;
    private int sec = 1;

    public int getColorFont() {
        return colorFont;
    }

    public void setColorFont(int colorFont) {
        this.colorFont = colorFont;
    }

    /**
     * Returns the stored path string as is; only ColorfulTxt-related copying in cloneAttribute
     * (the DexColorfulTxt case) carries it across.
     */
    public String getColorFontScr() {
        return colorFontScr;
    }

    public void setColorFontScr(String colorFontScr) {
        this.colorFontScr = colorFontScr;
    }

}
