/*
 * Holds the editable settings of one display item in a tree view, and decides for each item type
 * which of them to copy and compare. itemType picks the group of fields that matters: text layout
 * and style, clock parts, temperature, picture or video source, or one of the two colourful-text
 * variants. cloneAttribute pulls the shared fields and the source type's group from another node
 * into this one. notSameAs checks the matching group field by field to tell whether two nodes
 * differ. equals and hashCode rest on id alone, and ItemTypeConverter maps ItemType to and from
 * its integer id for greenDAO storage.
 */
package com.solnetia.ledcenter3.treeview.node;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.lib.LayoutItemType;
import com.solnetia.ledcenter3.utils.StringUtil;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 某Item的数据
 */
public class ItemNode implements LayoutItemType {
    /**
     * Defaults to Text, so a bare new ItemNode() and the name-only constructor both yield a text
     * item. cloneAttribute and notSameAs both branch on this value, so it must be set to the right
     * type before either is used.
     */
    private ItemType itemType = ItemType.Text;
    /**
     * 动画速度
     */
    private int speed = 100;
    /**
     * 停留时间
     */
    private int stayTime = 3;
    /**
     * 动画模式
     */
    private short showPattern = 1;
    /**
     * 显示内容
     */
    private String txtContent = "";
    /**
     * Kept as an int flag. cloneAttribute copies it for every type, but notSameAs compares it only
     * in the Text, Temp and Clock cases. A Picture, Video or colourful-text node that differs only
     * here therefore counts as the same.
     */
    private int transEnable = 0;
    /**
     * 颜色
     */
    private int txtColor = 0xffffff00;
    /**
     * 字体大小
     */
    private int txtSize = 16;
    /**
     * 水平对齐
     */
    private short hAlign;
    /**
     * 显示模式 手工排版 简单排版
     */
    private short contentPattern;
    /**
     * 恒定行距
     */
    private short lineHeightEnable;
    /**
     * 行距
     */
    private int lineHeight;
    /**
     * y 偏移
     */
    private int yOffset;
    /**
     * 多行补间
     */
    private int lineTween;
    /**
     * 垂直排版
     */
    private short vAlign;
    /**
     * 粗体 斜体 下划线
     */
    private short bold;
    /**
     * Like bold, underline and italic are short flags that cloneAttribute copies and notSameAs
     * compares only in the Text case; other types ignore them.
     */
    private short underline;
    private short italic;
    /**
     * 风格
     */
    private String txtStyle;
    /**
     * 文本底色
     */
    private int txtBgColor;
    /**
     * 窗口底色
     */
    private int windowColor = 0xff000000;
    /**
     * 彩色字频闪
     */
    private short changeFB;
    /**
     * 颜色单全
     */
    private short colorFullTxt;
    /**
     * 底板名称
     */
    private String colorTxtBg = "pics/colorful_h.gif";
    /**
     * 颜色
     */
    private short colorFont;
    /**
     * 底板名称
     */
    private String colorFontScr = "pics/water.gif";

    /**
     * 当前时区
     */
    private String timeZone = "+00:00";
    /**
     * 24 小时
     */
    private short tweentyFour = 1;
    /**
     * 2位年
     */
    private short twoDigitYear;
    /**
     * 分隔
     */
    private short branch = 1;
    /**
     * 年
     */
    private short year;
    /**
     * 月
     */
    private short month;
    /**
     * 日
     */
    private short day;
    /**
     * 星期
     */
    private short week;
    /**
     * 时
     */
    private short hour = 1;
    /**
     * 分
     */
    private short min = 1;
    /**
     * 秒
     */
    private short sec = 1;
    /**
     * 指针
     */
    private short timeHand;
    /**
     * 指针角度
     */
    private short timeDegree;
    /**
     * 显示格式
     */
    private short timePattern;
    /**
     * 点闪
     */
    private short flicker;
    /**
     * 温湿类型
     */
    private short tempOrHumi;
    /**
     * Copied and compared only for Temp items, together with tempOrHumi; no other type reads it in
     * cloneAttribute or notSameAs.
     */
    private short tempType;
    /**
     * Part of the Clock group: the full constructor sets it, and only the Clock case copies and
     * compares it.
     */
    private short isChina;
    /**
     * 显示图片
     */
    private String imagePath;
    /**
     * 嵌入模式
     */
    private short scaleType;
    /**
     * 抗锯齿显示
     */
    private short antiShow;
    /**
     * Not a parameter of the full constructor, and neither cloneAttribute nor notSameAs touches
     * it. It changes only through setContent and is not carried over when attributes are copied
     * from another node.
     */
    private String content = "";
    /**
     * 反复播放
     */
    private int repeat;
    /**
     * Only the Video case copies and compares this. Picture otherwise shares Video's fields but
     * ignores it.
     */
    private int isSelectMP3;
    /**
     * Boxed, so null is a possible value. getExtraMark reads null as 0, and notSameAs compares
     * through that getter, so a null mark and a 0 mark count as equal.
     */
    private Integer extraMark = 0;

    /**
     * 简单排版 类型
     */
    private Integer simpleMode = 0;
    /**
     * 简单排版 内容
     */
    private String simpleContent = "";
    /**
     * The only basis of equals and hashCode. cloneAttribute never copies it, so a node keeps its
     * own identity after taking another node's attributes.
     */
    private Long id;
    /**
     * Set only through the full constructor and setWindowId. cloneAttribute and notSameAs both
     * leave it out, so two nodes under different window ids can still compare as the same.
     */
    private Long windowId;
    /**
     * Copied for every type by cloneAttribute and compared for every type by notSameAs through
     * StringUtil.compareString.
     */
    private String itemName;
    /**
     * This flag and isRefreshing are taken by no constructor and skipped by cloneAttribute and
     * notSameAs. They stay with this instance only, are changed only through their own setters,
     * and start as false.
     */
    private boolean contentPatternChange;
    private boolean isRefreshing;

    /**
     * Leaves every field at its declared default: Text type, speed 100, stayTime 3, showPattern 1,
     * hour, min and sec 1, and id null until setId is called.
     */
    public ItemNode() {
    }

    public ItemNode(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Pairs a type with an initial txtContent; every other field keeps its declared default.
     */
    public ItemNode(ItemType itemType, String txtContent) {
        this.itemType = itemType;
        this.txtContent = txtContent;
    }

    /**
     * Sets every stored attribute in one positional call. The order differs from field declaration
     * order: compress follows transEnable, and isChina sits between timeZone and tweentyFour. Many
     * neighbouring parameters share a type, so a shifted argument still compiles; a new attribute
     * has to be inserted at the same position here and at every call site. content,
     * contentPatternChange and isRefreshing are not parameters and keep their defaults.
     */
    public ItemNode(Long id, Long windowId, ItemType itemType, String itemName,
                    int speed, int stayTime, short showPattern, String txtContent,
                    int transEnable, short compress,
                    int txtColor, int txtSize, short contentPattern, short lineHeightEnable,
                    int lineHeight, int yOffset, int lineTween, short hAlign, short vAlign,
                    short bold, short underline, short italic, String txtStyle, int txtBgColor,
                    int windowColor, short changeFB, short colorFullTxt, String colorTxtBg,
                    short colorFont, String colorFontScr, String timeZone, short isChina, short tweentyFour,
                    short twoDigitYear, short branch, short year, short month, short day,
                    short week, short hour, short min, short sec, short timeHand,
                    short timeDegree, short timePattern, short flicker,
                    short tempOrHumi, short tempType, String imagePath, short scaleType,
                    short antiShow, int repeat, int isSelectMP3, Integer extraMark, Integer simpleMode,
                    String simpleContent) {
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
        this.isSelectMP3 = isSelectMP3;
        this.extraMark = extraMark;
        this.simpleMode = simpleMode;
        this.simpleContent = simpleContent;
    }

    /**
     * Builds a Text item that carries only a name, because itemType keeps its default.
     */
    public ItemNode(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public boolean equals(Object o) {
        // Two nodes are equal exactly when they have the same runtime class and equal ids; every
        // display setting is ignored, so use notSameAs to detect changed content. id must be set
        // before nodes are compared or put into hashed collections.
        if ( this == o ) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain ItemNode.
        if ( o == null || getClass() != o.getClass() ) return false;

        ItemNode itemNode = (ItemNode) o;

        return id.equals(itemNode.id);
    }

    public boolean isContentPatternChange () {
        return contentPatternChange;
    }

    public void setContentPatternChange (boolean contentPatternChange) {
        this.contentPatternChange = contentPatternChange;
    }

    @Override
    public int hashCode () {
        // Hashes only id, to match equals. Changing id while the node is a HashSet element or a
        // HashMap key leaves it filed under its old hash.
        return id.hashCode();
    }

    public String getContent () {
        return content;
    }

    public void setContent (String content) {
        this.content = content;
    }

    public int getSpeed () {
        return speed;
    }

    public void setSpeed (int speed) {
        this.speed = speed;
    }

    public int getStayTime () {
        return stayTime;
    }

    public void setStayTime (int stayTime) {
        this.stayTime = stayTime;
    }

    public short getShowPattern () {
        return showPattern;
    }

    public void setShowPattern (short showPattern) {
        this.showPattern = showPattern;
    }

    public String getTxtContent () {
        return txtContent;
    }

    public void setTxtContent (String txtContent) {
        this.txtContent = txtContent;
    }

    public int getTransEnable () {
        return transEnable;
    }

    public void setTransEnable (int transEnable) {
        this.transEnable = transEnable;
    }

    public short getCompress () {
        return compress;
    }

    public void setCompress (short compress) {
        this.compress = compress;
    }

    /**
     * 是否压缩播放
     */
    private short compress;

    public short getContentPattern () {
        return contentPattern;
    }

    public void setContentPattern (short contentPattern) {
        this.contentPattern = contentPattern;
    }

    public short getLineHeightEnable () {
        return lineHeightEnable;
    }

    public void setLineHeightEnable (short lineHeightEnable) {
        this.lineHeightEnable = lineHeightEnable;
    }

    public int getLineHeight () {
        return lineHeight;
    }

    public void setLineHeight (int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getYOffset () {
        return yOffset;
    }

    public void setYOffset (int yOffset) {
        this.yOffset = yOffset;
    }

    public int getLineTween () {
        return lineTween;
    }

    public void setLineTween (int lineTween) {
        this.lineTween = lineTween;
    }

    public String getTimeZone () {
        return timeZone;
    }

    public void setTimeZone (String timeZone) {
        this.timeZone = timeZone;
    }

    public short getTweentyFour () {
        return tweentyFour;
    }

    public void setTweentyFour (short tweentyFour) {
        this.tweentyFour = tweentyFour;
    }

    public short getTwoDigitYear () {
        return twoDigitYear;
    }

    public void setTwoDigitYear (short twoDigitYear) {
        this.twoDigitYear = twoDigitYear;
    }

    public short getBranch () {
        return branch;
    }

    public void setBranch (short branch) {
        this.branch = branch;
    }

    public short getYear () {
        return year;
    }

    public void setYear (short year) {
        this.year = year;
    }

    public short getMonth () {
        return month;
    }

    public void setMonth (short month) {
        this.month = month;
    }

    public short getDay () {
        return day;
    }

    public void setDay (short day) {
        this.day = day;
    }

    public short getWeek () {
        return week;
    }

    public void setWeek (short week) {
        this.week = week;
    }

    public short getTimeHand () {
        return timeHand;
    }

    public void setTimeHand (short timeHand) {
        this.timeHand = timeHand;
    }

    public short getTimeDegree () {
        return timeDegree;
    }

    public void setTimeDegree (short timeDegree) {
        this.timeDegree = timeDegree;
    }

    public short getTimePattern () {
        return timePattern;
    }

    public void setTimePattern (short timePattern) {
        this.timePattern = timePattern;
    }

    public short getFlicker () {
        return flicker;
    }

    public void setFlicker (short flicker) {
        this.flicker = flicker;
    }

    public short getTempOrHumi () {
        return tempOrHumi;
    }

    public void setTempOrHumi (short tempOrHumi) {
        this.tempOrHumi = tempOrHumi;
    }

    public short getTempType () {
        return tempType;
    }

    public void setTempType (short tempType) {
        this.tempType = tempType;
    }

    public String getImagePath () {
        return imagePath;
    }

    public void setImagePath (String imagePath) {
        this.imagePath = imagePath;
    }

    public short getScaleType () {
        return scaleType;
    }

    public void setScaleType (short scaleType) {
        this.scaleType = scaleType;
    }

    public short getAntiShow () {
        return antiShow;
    }

    public void setAntiShow (short antiShow) {
        this.antiShow = antiShow;
    }

    public Long getId () {
        return id;
    }

    public void setId (Long id) {
        this.id = id;
    }

    public Long getWindowId () {
        return windowId;
    }

    public void setWindowId (Long windowId) {
        this.windowId = windowId;
    }

    public ItemType getItemType () {
        return itemType;
    }

    public int getItemTypeValue () {
        // Returns the enum's integer code, for example 4 for Video. ItemTypeConverter writes the
        // same number.
        return itemType.id;
    }

    public void setItemType (ItemType itemType) {
        this.itemType = itemType;
    }

    public String getItemName () {
        return itemName;
    }

    public void setItemName (String itemName) {
        this.itemName = itemName;
    }

    public short getIsChina () {
        return isChina;
    }

    public void setIsChina (short isChina) {
        this.isChina = isChina;
    }

    public int getTxtColor () {
        return txtColor;
    }

    public void setTxtColor (int txtColor) {
        this.txtColor = txtColor;
    }

    public int getTxtSize () {
        return txtSize;
    }

    public void setTxtSize (int txtSize) {
        this.txtSize = txtSize;
    }

    public short getHour () {
        return hour;
    }

    public void setHour (short hour) {
        this.hour = hour;
    }

    public short getMin () {
        return min;
    }

    public void setMin (short min) {
        this.min = min;
    }

    public short getSec () {
        return sec;
    }

    public void setSec (short sec) {
        this.sec = sec;
    }

    public short getHAlign () {
        return hAlign;
    }

    public void setHAlign (short hAlign) {
        this.hAlign = hAlign;
    }

    public short getVAlign () {
        return vAlign;
    }

    public void setVAlign (short vAlign) {
        this.vAlign = vAlign;
    }

    public short getBold () {
        return bold;
    }

    public void setBold (short bold) {
        this.bold = bold;
    }

    public short getUnderline () {
        return underline;
    }

    public void setUnderline (short underline) {
        this.underline = underline;
    }

    public short getItalic () {
        return italic;
    }

    public void setItalic (short italic) {
        this.italic = italic;
    }

    public String getTxtStyle () {
        return txtStyle;
    }

    public void setTxtStyle (String txtStyle) {
        this.txtStyle = txtStyle;
    }

    public int getTxtBgColor () {
        return txtBgColor;
    }

    public void setTxtBgColor (int txtBgColor) {
        this.txtBgColor = txtBgColor;
    }

    public int getWindowColor () {
        return windowColor;
    }

    public void setWindowColor (int windowColor) {
        this.windowColor = windowColor;
    }

    public short getChangeFB () {
        return changeFB;
    }

    public void setChangeFB (short changeFB) {
        this.changeFB = changeFB;
    }

    public short getColorFullTxt () {
        return colorFullTxt;
    }

    public void setColorFullTxt (short colorFullTxt) {
        this.colorFullTxt = colorFullTxt;
    }

    public String getColorTxtBg () {
        return colorTxtBg;
    }

    public void setColorTxtBg (String colorTxtBg) {
        this.colorTxtBg = colorTxtBg;
    }

    public int getRepeat () {
        return repeat;
    }

    public void setRepeat (int repeat) {
        this.repeat = repeat;
    }

    public boolean isRefreshing () {
        return isRefreshing;
    }

    public void setRefreshing (boolean refreshing) {
        isRefreshing = refreshing;
    }

    /**
     * 按类型复制属性
     */
    public ItemNode cloneAttribute (ItemNode itemNode) {
        // A null source leaves this node unchanged and still returns it, so inline or chained use
        // keeps working.
        if ( itemNode == null ) {
            return this;
        }
        // These five fields are copied for every type before the switch. id, windowId, content,
        // simpleMode and the two runtime flags are never copied by any case.
        itemType = itemNode.itemType;
        itemName = itemNode.itemName;
        stayTime = itemNode.stayTime;
        transEnable = itemNode.transEnable;
        extraMark = itemNode.extraMark;
        // Branches on the source's type, which has just been copied into this node as well. Fields
        // outside the chosen case keep this node's previous values. For example, taking attributes
        // from a Picture node replaces imagePath, scaleType and repeat but leaves the old
        // txtContent, txtColor and hAlign in place.
        switch ( itemNode.itemType ) {
            case Text:
                txtContent = itemNode.txtContent;
                hAlign = itemNode.hAlign;
                windowColor = itemNode.windowColor;
                speed = itemNode.speed;
                contentPattern = itemNode.contentPattern;
                showPattern = itemNode.showPattern;
                lineHeight = itemNode.lineHeight;
                // compress appears in the Text, Video, Picture and both colourful cases, but not
                // in Temp or Clock.
                compress = itemNode.compress;
                yOffset = itemNode.yOffset;
                vAlign = itemNode.vAlign;
                lineTween = itemNode.lineTween;
                txtColor = itemNode.txtColor;
                txtSize = itemNode.txtSize;
                txtStyle = itemNode.txtStyle;
                simpleContent = itemNode.simpleContent;
                bold = itemNode.bold;
                italic = itemNode.italic;
                underline = itemNode.underline;
                break;
            case Video:
                // Video copies the same media fields as Picture, plus isSelectMP3.
                compress = itemNode.compress;
                showPattern = itemNode.showPattern;
                imagePath = itemNode.imagePath;
                scaleType = itemNode.scaleType;
                antiShow = itemNode.antiShow;
                repeat = itemNode.repeat;
                isSelectMP3 = itemNode.isSelectMP3;
                break;
            case Picture:
                compress = itemNode.compress;
                showPattern = itemNode.showPattern;
                imagePath = itemNode.imagePath;
                scaleType = itemNode.scaleType;
                antiShow = itemNode.antiShow;
                repeat = itemNode.repeat;
                break;
            case Temp:
                txtContent = itemNode.txtContent;
                txtColor = itemNode.txtColor;
                txtSize = itemNode.txtSize;
                tempOrHumi = itemNode.tempOrHumi;
                tempType = itemNode.tempType;
                break;
            case Clock:
                // Besides its time parts, Clock also takes lineTween and the text fields
                // txtContent, txtColor and txtSize, which it shares with Temp and Text.
                timeZone = itemNode.timeZone;
                isChina = itemNode.isChina;
                lineTween = itemNode.lineTween;
                tweentyFour = itemNode.tweentyFour;
                twoDigitYear = itemNode.twoDigitYear;
                branch = itemNode.branch;
                year = itemNode.year;
                month = itemNode.month;
                day = itemNode.day;
                week = itemNode.week;
                hour = itemNode.hour;
                min = itemNode.min;
                sec = itemNode.sec;
                timeHand = itemNode.timeHand;
                timeDegree = itemNode.timeDegree;
                timePattern = itemNode.timePattern;
                flicker = itemNode.flicker;
                txtContent = itemNode.txtContent;
                txtColor = itemNode.txtColor;
                txtSize = itemNode.txtSize;
                break;
            case ColorfulTxt:
                // Copies colorFont but neither colorFontScr nor txtStyle. notSameAs, for this
                // type, compares colorFontScr and txtStyle but not colorFont, so copying from a
                // ColorfulTxt node does not by itself make notSameAs return false.
                txtContent = itemNode.txtContent;
                hAlign = itemNode.hAlign;
                speed = itemNode.speed;
                contentPattern = itemNode.contentPattern;
                showPattern = itemNode.showPattern;
                lineHeight = itemNode.lineHeight;
                compress = itemNode.compress;
                yOffset = itemNode.yOffset;
                vAlign = itemNode.vAlign;
                lineTween = itemNode.lineTween;
                colorTxtBg = itemNode.colorTxtBg;
                colorFont = itemNode.colorFont;
                break;
            case DexColorfulTxt:
                // Copies every layout field whatever contentPattern is, while notSameAs checks
                // only part of them depending on contentPattern. colorFullTxt is copied here but
                // is not compared for this type.
                txtContent = itemNode.txtContent;
                hAlign = itemNode.hAlign;
                speed = itemNode.speed;
                contentPattern = itemNode.contentPattern;
                showPattern = itemNode.showPattern;
                lineHeight = itemNode.lineHeight;
                compress = itemNode.compress;
                yOffset = itemNode.yOffset;
                vAlign = itemNode.vAlign;
                lineTween = itemNode.lineTween;
                colorFontScr = itemNode.colorFontScr;
                colorTxtBg = itemNode.colorTxtBg;
                colorFullTxt = itemNode.colorFullTxt;
                break;
        }
        // Returns this node rather than a new one, so the caller's reference now carries the
        // copied attributes.
        return this;
    }

    /**
     * true -表示不相同
     */
    public boolean notSameAs (ItemNode itemNode) {
        // A missing node always counts as different.
        if ( itemNode == null ) {
            return true;
        }
        // The common checks run first, and every check returns true at the first mismatch. The
        // order of checks therefore changes only how early the method returns, never its result.
        if ( itemNode.itemType.id != itemType.id ) {
            return true;
        }
        if ( itemNode.stayTime != stayTime ) {
            return true;
        }
        // StringUtil.compareString decides equality for itemName and for every other string field
        // compared below.
        if ( !StringUtil.compareString(itemNode.itemName, itemName) ) {
            return true;
        }
        // getExtraMark returns an int, so this != compares values rather than Integer references.
        if ( itemNode.getExtraMark() != this.getExtraMark() ) {
            return true;
        }
        // Branches on the argument's type, which now equals this node's type because the ids
        // matched above.
        switch ( itemNode.itemType ) {
            // Text compares more fields than cloneAttribute copies for Text. These include
            // colorFullTxt, colorTxtBg, colorFont and colorFontScr. A node refreshed through
            // cloneAttribute can therefore still differ here.
            case Text:
                if ( !StringUtil.compareString(itemNode.txtContent, txtContent) ) {
                    return true;
                }
                if ( itemNode.hAlign != hAlign ) {
                    return true;
                }
                if ( itemNode.windowColor != windowColor ) {
                    return true;
                }
                if ( itemNode.speed != speed ) {
                    return true;
                }
                if ( itemNode.contentPattern != contentPattern ) {
                    return true;
                }
                if ( itemNode.showPattern != showPattern ) {
                    return true;
                }
                if ( itemNode.colorFullTxt != colorFullTxt ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorTxtBg, colorTxtBg) ) {
                    return true;
                }
                if ( itemNode.colorFont != colorFont ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorFontScr, colorFontScr) ) {
                    return true;
                }
                if ( this.transEnable != itemNode.transEnable ) {
                    return true;
                }
                if ( itemNode.lineHeight != lineHeight ) {
                    return true;
                }
                if ( itemNode.compress != compress ) {
                    return true;
                }
                if ( itemNode.yOffset != yOffset ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.txtStyle, txtStyle) ) {
                    return true;
                }
                if ( itemNode.vAlign != vAlign ) {
                    return true;
                }
                if ( itemNode.lineTween != lineTween ) {
                    return true;
                }
                if ( itemNode.txtColor != txtColor ) {
                    return true;
                }
                if ( itemNode.txtSize != txtSize ) {
                    return true;
                }
                // simpleContent is compared only for Text. simpleMode is never compared, so two
                // Text nodes that differ only in that mode count as the same.
                if ( !StringUtil.compareString(itemNode.simpleContent, simpleContent) ) {
                    return true;
                }
                if ( itemNode.bold != bold ) {
                    return true;
                }
                if ( itemNode.italic != italic ) {
                    return true;
                }
                if ( itemNode.underline != underline ) {
                    return true;
                }
                break;
            case Video:
                // Runs the same six checks as Picture, plus isSelectMP3.
                if ( itemNode.compress != compress ) {
                    return true;
                }
                if ( itemNode.showPattern != showPattern ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.imagePath, imagePath) ) {
                    return true;
                }
                if ( itemNode.scaleType != scaleType ) {
                    return true;
                }
                if ( itemNode.antiShow != antiShow ) {
                    return true;
                }
                if ( itemNode.repeat != repeat ) {
                    return true;
                }
                if ( itemNode.isSelectMP3 != isSelectMP3 ) {
                    return true;
                }
                break;
            case Picture:
                if ( itemNode.compress != compress ) {
                    return true;
                }
                if ( itemNode.showPattern != showPattern ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.imagePath, imagePath) ) {
                    return true;
                }
                if ( itemNode.scaleType != scaleType ) {
                    return true;
                }
                if ( itemNode.antiShow != antiShow ) {
                    return true;
                }
                if ( itemNode.repeat != repeat ) {
                    return true;
                }
                break;
            case Temp:
                // Temp compares only the shared text fields, its two temperature flags and
                // transEnable; its layout and alignment fields play no part.
                if ( !StringUtil.compareString(itemNode.txtContent, txtContent) ) {
                    return true;
                }
                if ( itemNode.txtColor != txtColor ) {
                    return true;
                }
                if ( itemNode.txtSize != txtSize ) {
                    return true;
                }
                if ( itemNode.tempOrHumi != tempOrHumi ) {
                    return true;
                }
                if ( itemNode.tempType != tempType ) {
                    return true;
                }
                if ( this.transEnable != itemNode.transEnable ) {
                    return true;
                }
                break;
            case Clock:
                // Besides the time parts, Clock compares lineTween, transEnable and the text
                // fields txtContent, txtColor and txtSize.
                if ( !StringUtil.compareString(itemNode.timeZone, timeZone) ) {
                    return true;
                }
                if ( itemNode.isChina != isChina ) {
                    return true;
                }
                if ( itemNode.lineTween != lineTween ) {
                    return true;
                }
                if ( itemNode.tweentyFour != tweentyFour ) {
                    return true;
                }
                if ( itemNode.twoDigitYear != twoDigitYear ) {
                    return true;
                }
                if ( itemNode.branch != branch ) {
                    return true;
                }
                if ( itemNode.year != year ) {
                    return true;
                }
                if ( itemNode.month != month ) {
                    return true;
                }
                if ( itemNode.day != day ) {
                    return true;
                }
                if ( itemNode.week != week ) {
                    return true;
                }
                if ( itemNode.hour != hour ) {
                    return true;
                }
                if ( itemNode.min != min ) {
                    return true;
                }
                if ( itemNode.sec != sec ) {
                    return true;
                }
                if ( itemNode.timeHand != timeHand ) {
                    return true;
                }
                if ( itemNode.timeDegree != timeDegree ) {
                    return true;
                }
                if ( itemNode.timePattern != timePattern ) {
                    return true;
                }
                if ( itemNode.flicker != flicker ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.txtContent, txtContent) ) {
                    return true;
                }
                if ( itemNode.txtColor != txtColor ) {
                    return true;
                }
                if ( itemNode.txtSize != txtSize ) {
                    return true;
                }
                if ( this.transEnable != itemNode.transEnable ) {
                    return true;
                }
                break;
            case ColorfulTxt:
                // Checks every layout field unconditionally, unlike DexColorfulTxt, which picks a
                // subset by contentPattern.
                if ( !StringUtil.compareString(itemNode.txtContent, txtContent) ) {
                    return true;
                }
                if ( itemNode.hAlign != hAlign ) {
                    return true;
                }
                if ( itemNode.speed != speed ) {
                    return true;
                }
                if ( itemNode.contentPattern != contentPattern ) {
                    return true;
                }
                if ( itemNode.showPattern != showPattern ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorTxtBg, colorTxtBg) ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorFontScr, colorFontScr) ) {
                    return true;
                }
                if ( itemNode.lineHeight != lineHeight ) {
                    return true;
                }
                if ( itemNode.compress != compress ) {
                    return true;
                }
                if ( itemNode.yOffset != yOffset ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.txtStyle, txtStyle) ) {
                    return true;
                }
                if ( itemNode.vAlign != vAlign ) {
                    return true;
                }
                if ( itemNode.lineTween != lineTween ) {
                    return true;
                }
                break;
            case DexColorfulTxt:
                // The first seven checks always run for this type; the layout checks below depend
                // on contentPattern.
                if ( !StringUtil.compareString(itemNode.txtContent, txtContent) ) {
                    return true;
                }
                if ( itemNode.hAlign != hAlign ) {
                    return true;
                }
                if ( itemNode.speed != speed ) {
                    return true;
                }
                if ( itemNode.contentPattern != contentPattern ) {
                    return true;
                }
                if ( itemNode.showPattern != showPattern ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorTxtBg, this.colorTxtBg) ) {
                    return true;
                }
                if ( !StringUtil.compareString(itemNode.colorFontScr, this.colorFontScr) ) {
                    return true;
                }
                // contentPattern was found equal just above, so testing the argument's value picks
                // the same branch as testing this node's. With 0, only lineHeight, compress,
                // yOffset and txtStyle matter; any other value checks vAlign and lineTween
                // instead. For example, two nodes with contentPattern 1 that differ only in
                // lineHeight count as the same.
                if ( itemNode.contentPattern == 0 ) {
                    if ( itemNode.lineHeight != lineHeight ) {
                        return true;
                    }
                    if ( itemNode.compress != compress ) {
                        return true;
                    }
                    if ( itemNode.yOffset != yOffset ) {
                        return true;
                    }
                    if ( !StringUtil.compareString(itemNode.txtStyle, txtStyle) ) {
                        return true;
                    }
                } else {
                    if ( itemNode.vAlign != vAlign ) {
                        return true;
                    }
                    if ( itemNode.lineTween != lineTween ) {
                        return true;
                    }
                }
                break;
        }
        // Reached only when every check for the node's type has passed.
        return false;
    }

    public short getColorFont () {
        return colorFont;
    }

    public void setColorFont (short colorFont) {
        this.colorFont = colorFont;
    }

    public String getColorFontScr () {
        return colorFontScr;
    }

    public void setColorFontScr (String colorFontScr) {
        this.colorFontScr = colorFontScr;
    }

    public int getExtraMark () {
        // Maps a null mark to 0, so callers always get a plain int.
        return extraMark == null ? 0 : extraMark;
    }

    public void setExtraMark (Integer extraMark) {
        this.extraMark = extraMark;
    }

    public Integer getSimpleMode () {
        // A null simpleMode reads as 9, while a new node starts at 0. cloneAttribute does not copy
        // this field and notSameAs does not compare it.
        return simpleMode == null ? 9 : simpleMode;
    }

    public void setSimpleMode (Integer simpleMode) {
        this.simpleMode = simpleMode;
    }

    public String getSimpleContent () {
        // A null value reads as an empty string, so callers can use the result without a null
        // check. notSameAs and cloneAttribute read the field directly, not through this getter.
        return simpleContent == null ? "" : simpleContent;
    }

    public void setSimpleContent (String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public int getIsSelectMP3 () {
        return isSelectMP3;
    }

    public void setIsSelectMP3 (int isSelectMP3) {
        this.isSelectMP3 = isSelectMP3;
    }

    @Override
    public int getLayoutId () {
        // Every ItemNode reports the same treeitem_item layout, whatever its itemType, so all item
        // types share one row layout in the tree.
        return R.layout.treeitem_item;
    }

    /**
     * 节目类型
     */
    public enum ItemType {
        /**
         * These integers are what ItemTypeConverter stores and what getItemTypeValue returns.
         * Reordering constants leaves them intact, but changing a number makes stored values
         * resolve to another type or fall back to Text.
         */
        Text(0),
        Clock(1),
        Temp(2),
        Picture(3),
        Video(4),
        ColorfulTxt(5),
        DexColorfulTxt(6);
        /**
         * Package-private, which lets ItemNode and the converter read it directly; getId exposes
         * it outside the package.
         */
        final int id;

        ItemType (int id) {
            this.id = id;
        }

        public int getId () {
            return id;
        }
    }
    /**
     * greenDAO calls these two methods to turn the itemType property into an Integer value and
     * back.
     */
    public static class ItemTypeConverter implements PropertyConverter<ItemType, Integer> {
        @Override
        public ItemType convertToEntityProperty (Integer id) {
            // A null stored value gives a null type rather than the Text fallback.
            if ( id == null ) {
                return null;
            }
            // Scans the seven constants in order and returns the first with a matching id; for
            // example, 3 returns Picture.
            for (ItemType itemType : ItemType.values()) {
                if ( itemType.id == id ) {
                    return itemType;
                }
            }
            // Any id that has no constant, such as 7 or -1, falls back to Text instead of failing.
            return ItemType.Text;
        }

        @Override
        public Integer convertToDatabaseValue (ItemType entityProperty) {
            // Null maps to null; otherwise the constant's id is stored, so Clock becomes 1.
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
