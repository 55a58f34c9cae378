/*
 * Builds an in-memory LED program description and writes it out as a .lpb file. The public
 * constructor checks the screen size and creates a ProgramNode with an empty window list.
 * addWindow appends windows to that list. Every add* item method finds a window by its 1-based
 * number through checkWinNo and appends one ItemNode to that window's item list. Calls must
 * therefore run in this order: constructor, addWindow, item methods, then createLpbFile, because
 * item methods throw until a window exists. Item methods return this so calls can be chained.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each instance holds one program, and its windows and items only grow: no method removes or
 * reorders them.
 */
public class ProgramCreator {

    private ProgramCreator() {

    }

    /**
     * 创建节目(通用屏)
     *
     * @param screenWidth 节目宽
     * @param screenHeight 节目高
     * @param colorType    彩色:7 OR 119, 单色:1, 红绿:3
     */
    public ProgramCreator(int screenWidth, int screenHeight, int colorType) {
        // Sizes of zero or below are rejected before any node is built, so a failed construction
        // leaves no partial object. colorType is stored without any range check.
        if (screenWidth <= 0 || screenHeight <= 0) {
            throw new IllegalArgumentException("screenWidth and screenHeight must be > 0");
        }
        mProgramNode = new ProgramNode();
        mProgramNode.setScreenWidth(screenWidth);
        mProgramNode.setScreenHeight(screenHeight);
        mProgramNode.setColorType(colorType);

        // The window list is created here and passed to the program node; addWindow later appends
        // to this same list object through mWindowNodes.
        mWindowNodes = new ArrayList<>();
        mProgramNode.setWindowNodes(mWindowNodes);
    }

    /**
     * 设置节目(通用屏)属性
     *
     * @param screenWidth 节目宽
     * @param screenHeight 节目高
     * @param colorType    彩色:7 OR 119, 单色:1, 红绿:3
     */
    private void setProgramProperty(int screenWidth, int screenHeight, int colorType) {
        if (screenWidth <= 0 || screenHeight <= 0) {
            throw new IllegalArgumentException("screenWidth and screenHeight must be > 0");
        }
        // Overwrites only the size and color type on the existing program node; windows already
        // added keep their coordinates and items.
        mProgramNode.setScreenWidth(screenWidth);
        mProgramNode.setScreenHeight(screenHeight);
        mProgramNode.setColorType(colorType);
    }

    /**
     * 添加一个窗口(通用屏)
     *
     * @param windowX      窗口起始位置x坐标, x>=0
     * @param windowY      窗口起始位置y坐标, y>=0
     * @param windowWidth  窗口宽
     * @param windowHeight 窗口高
     * @return 通用节目的窗口数量
     */
    public int addWindow(int windowX, int windowY, int windowWidth, int windowHeight) {
        // A coordinate of 0 is accepted; only negative values throw.
        if (windowX < 0 || windowY < 0) {
            throw new IllegalArgumentException("startX and startY must be > 0");
        }
        // A width or height of 0 passes this check; only negative values throw.
        if (windowWidth < 0 || windowHeight < 0) {
            throw new IllegalArgumentException("windowWidth and windowHeight must be > 0");
        }
        WindowNode windowNode = new WindowNode(windowX, windowY, windowWidth, windowHeight);
        // Each window starts with its own empty item list. Item methods can then append without a
        // null check, and createLpbFile sees an empty list for a window that got no items.
        List<ItemNode> ts = new ArrayList<>();
        windowNode.setItemNodes(ts);
        mWindowNodes.add(windowNode);
        // The returned count is also the winNo of the window just added. The first call returns 1
        // and the third returns 3; item methods map that number back to list index winNo - 1.
        return mWindowNodes.size();
    }

    /**
     * Delegates with lineTween 0 and keeps the given alignments.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int hAlign, int vAlign) {
        return addTextItem(winNo, textContent, color, size, speed, stayTime, showMode, hAlign, vAlign, 0);
    }

    /**
     * Delegates with hAlign, vAlign and lineTween all set to 0.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode) {
        return addTextItem(winNo, textContent, color, size, speed, stayTime, showMode, 0, 0, 0);
    }

    /**
     * Delegates with both alignments 0 and the given lineTween. It differs from the nine-argument
     * overload only in argument count, so passing eight ints selects this one.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int lineTween) {
        return addTextItem(winNo, textContent, color, size, speed, stayTime, showMode, 0, 0, lineTween);
    }

    /**
     * The short overloads end here, and the longer text overloads repeat these steps. The steps
     * are: validate winNo, reject null text, fill a Text item with content pattern 1, then append
     * it to the window. An empty string passes the null check.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int hAlign, int vAlign, int lineTween) {
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setLineTween(lineTween);
        // winNo was range-checked above, so get(winNo - 1) stays in bounds; for example, winNo 2
        // appends to the second window's list.
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);
        return this;
    }

    /**
     * Same steps as the ten-argument overload, plus transEnable, stored as 1 when
     * enableAdvSingleLine is true and 0 otherwise. Java picks this overload over the int txtAlpha
     * one only when the eleventh argument is a boolean.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int hAlign, int vAlign, int lineTween, boolean enableAdvSingleLine) {
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setLineTween(lineTween);
        itemNode.setTransEnable(enableAdvSingleLine ? 1 : 0);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * 添加文本节目(通用屏)
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param color       字体颜色
     * @param size        字体大小
     * @param speed       特技速度
     * @param stayTime    停留时间(单位:秒)
     * @param showMode    特技模式
     * @param hAlign      水平对齐方式
     * @param vAlign      垂直对齐方式
     * @param lineTween   多行渐变
     * @param txtAlpha    窗口颜色
     * @return
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int hAlign, int vAlign, int lineTween, int txtAlpha) {
        // Repeats the ten-argument steps and also stores txtAlpha as the item's window color.
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setLineTween(lineTween);
        itemNode.setWindowColor(txtAlpha);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * Same as the txtAlpha overload, and also marks the item with isExt set to 1.
     */
    public ProgramCreator addTextItem(int winNo, String textContent, int color, int size, int speed, int stayTime,
            int showMode, int hAlign, int vAlign, int lineTween, int txtAlpha, int txtBgAlpha) {
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setLineTween(lineTween);
        itemNode.setWindowColor(txtAlpha);
        itemNode.setIsExt(1);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * 彩色屏带背景图文字节目内容
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param color       字体颜色
     * @param size        字体大小
     * @param speed       特技速度
     * @param stayTime    停留时间(单位:秒)
     * @param showMode    特技模式
     * @param hAlign      水平对齐方式
     * @param vAlign      垂直对齐方式
     * @param lineTween   多行渐变
     * @param imgPath     背景图片路径
     * @return
     */
    public ProgramCreator addTextItemWithPictureBackground(int winNo, String textContent, int color, int size,
            int speed, int stayTime, int showMode, int hAlign, int vAlign, int lineTween, String imgPath) {
        // Differs from plain text items in three ways: item type TextOnPicture, imgPath stored as
        // the text background, and colorFont set to 1. imgPath is not null-checked.
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.TextOnPicture);
        itemNode.setContentPattern(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setLineTween(lineTween);
        itemNode.setColorTxtBg(imgPath);
        itemNode.setColorFont(1);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * 文字节目内容
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param color       字体颜色
     * @param size        字体大小
     * @param fontStyle   字形
     * @param speed       特技速度
     * @param stayTime    停留时间(单位:秒)
     * @param showMode    特技模式
     * @param hAlign      水平对齐方式
     * @param vAlign      垂直对齐方式
     * @param lineTween   多行渐变
     * @return
     */
    public ProgramCreator addExtraTextItem(int winNo, String textContent, int color, int size, String fontStyle,
            int speed, int stayTime, int showMode, int hAlign, int vAlign, int lineTween) {
        // Uses content pattern 2 instead of 1 and also stores fontStyle. fontStyle may be null,
        // since only textContent is checked.
        checkWinNo(winNo);
        if (textContent == null) {
            throw new IllegalArgumentException("textContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(2);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showMode);
        itemNode.setHAlign(hAlign);
        itemNode.setVAlign(vAlign);
        itemNode.setTxtStyle(fontStyle);
        itemNode.setLineTween(lineTween);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * 添加文本节目(通用屏)
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param htmlContent 带HTML标签的文本内容
     * @param speed       特技速度
     * @param stayTime    停留时间(单位:秒)
     * @param showPattern 特技模式
     * @return
     */
    @Deprecated
    public ProgramCreator addFormatTextItem(int winNo, String htmlContent, int speed, int stayTime, int showPattern) {
        // Stores the HTML string with content pattern 0; this method sets no color, size or
        // alignment on the item.
        checkWinNo(winNo);
        if (htmlContent == null) {
            throw new IllegalArgumentException("htmlContent must not be null");
        }
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Text);
        itemNode.setContentPattern(0);
        itemNode.setTxtContent(htmlContent);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        itemNode.setShowPattern(showPattern);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * Shared precondition for every item method, checked in a fixed order: no windows at all, then
     * winNo below 1, then winNo above the count. With two windows, winNo 0 fails the second check,
     * 3 fails the third, and 1 and 2 pass.
     */
    private void checkWinNo(int winNo) {
        if (mWindowNodes.isEmpty()) {
            throw new IllegalArgumentException("the program has no window yet, must add window first!");
        }
        if (winNo <= 0) {
            throw new IllegalArgumentException("winNo must be > 0");
        }
        if (winNo > mWindowNodes.size()) {
            throw new IllegalArgumentException("winNo must not be larger than number of windows");
        }
    }

    /**
     * 添加时钟节目(通用屏)
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param color       颜色
     * @param size        字号
     * @param stayTime    停留时间
     * @param attrib      时钟属性
     * @param timezone    时区
     * @return
     */
    public ProgramCreator addClock(int winNo, String textContent, int color, int size, int stayTime,
            ClockAttrib attrib, String timezone) {
        // Every clock field is copied out of attrib, so attrib must be non-null. A null attrib
        // throws NullPointerException at the first getter, after checkWinNo but before anything is
        // appended. textContent and timezone are stored unchecked.
        checkWinNo(winNo);
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Clock);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setStayTime(stayTime);

        itemNode.setYear(attrib.getYear());
        itemNode.setMonth(attrib.getMonth());
        itemNode.setDay(attrib.getDay());
        itemNode.setHour(attrib.getHour());
        itemNode.setMin(attrib.getMin());
        itemNode.setSec(attrib.getSec());
        itemNode.setBranch(attrib.getBranch());
        itemNode.setTweentyFour(attrib.getTweentyFour());
        itemNode.setTwoDigitYear(attrib.getTwoDigitYear());
        itemNode.setTimeDegree(attrib.getTimeDegree());
        itemNode.setTimeHand(attrib.getTimeHand());
        itemNode.setTimePattern(attrib.getTimePattern());
        itemNode.setTransEnable(attrib.getTransEnable());
        itemNode.setWeek(attrib.getWeek());
        itemNode.setTimeZone(timezone);

        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);

        return this;
    }

    /**
     * 添加图片节目(通用屏)
     *
     * @param winNo     窗口索引，1 ≤ index ≤ count(window)
     * @param imagePath 图片路径
     * @param scaleType 显示模式
     * @param showType  特技模式
     * @param speed     特技速度
     * @param stayTime  停留时间(单位:秒)
     * @return
     */
    public ProgramCreator addPicture(int winNo, String imagePath, int scaleType, int showType, int speed,
            int stayTime) {
        // imagePath is only stored here; this method neither reads nor checks the file.
        checkWinNo(winNo);
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Picture);
        itemNode.setImagePath(imagePath);
        itemNode.setShowPattern(showType);
        itemNode.setScaleType(scaleType);
        itemNode.setSpeed(speed);
        itemNode.setStayTime(stayTime);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);
        return this;
    }

    /**
     * 添加动画节目
     *
     * @param winNo     窗口索引，1 ≤ index ≤ count(window)
     * @param imagePath 图片路径
     * @param scaleType 显示模式
     * @param speed     动画速度
     * @return
     */
    public ProgramCreator addAnimator(int winNo, String imagePath, int scaleType, int speed) {
        // Builds a Picture item like addPicture, but stores speed in the repeat field and sets no
        // show pattern, speed field or stay time.
        checkWinNo(winNo);
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Picture);
        itemNode.setImagePath(imagePath);
        itemNode.setRepeat(speed);
        itemNode.setScaleType(scaleType);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);
        return this;
    }

    /**
     * 添加温度节目(通用屏)
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param size        字号
     * @param color       颜色
     * @param stayTime    停留时间
     * @param tempFormat  温度显示格式 0:摄氏度 1:华氏度
     */
    public ProgramCreator addTemperature(int winNo, String textContent, int size, int color, int stayTime,
            int tempFormat) {
        // tempFormat is stored as the temperature type; per the parameter doc, 0 means Celsius and
        // 1 Fahrenheit, the same values as ProtocolConstant's FORMAT_Celsius and
        // FORMAT_Fahrenheit.
        checkWinNo(winNo);
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Temp);
        itemNode.setTempType(tempFormat);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setStayTime(stayTime);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);
        return this;
    }

    /**
     * 添加湿度节目
     *
     * @param winNo       窗口索引，1 ≤ index ≤ count(window)
     * @param textContent 文本内容
     * @param size        字号
     * @param color       颜色
     * @param stayTime    停留时间
     */
    public ProgramCreator addHumidity(int winNo, String textContent, int size, int color, int stayTime) {
        // Humidity reuses the Temp item type and is marked only by tempOrHumi set to 1; no
        // temperature type is set.
        checkWinNo(winNo);
        ItemNode itemNode = new ItemNode();
        itemNode.setItemType(ItemNode.ItemType.Temp);
        itemNode.setTempOrHumi(1);
        itemNode.setTxtContent(textContent);
        itemNode.setTxtColor(color);
        itemNode.setTxtSize(size);
        itemNode.setStayTime(stayTime);
        mWindowNodes.get(winNo - 1).getItemNodes().add(itemNode);
        return this;
    }

    /**
     * 生成 *.lpb 文件(通用屏)
     *
     * @param filePath 文件保存路径：不存在则自动创建文件夹
     * @param fileName 文件名称(非空, 字节长度不超过 8)
     */
    public void createLpbFile(String filePath, String fileName) {
        // The name limit counts bytes in the platform default charset, not characters. "abcdefgh"
        // (8 bytes) passes, but a name with multi-byte characters can exceed 8 bytes with fewer
        // characters. The check runs before any serialization or disk access.
        if (fileName == null || fileName.isEmpty() || fileName.getBytes().length > 8) {
            throw new IllegalArgumentException("fileName not match the rule, please checkout!");
        }
        // Each window is paired with its own item list in addWindow order. Windows without items
        // still produce a pair holding an empty list, and a program with no windows passes an
        // empty pair list.
        List<Pair<WindowNode, List<ItemNode>>> windows = new ArrayList<>();
        if (mWindowNodes != null && !mWindowNodes.isEmpty()) {
            for (WindowNode windowNode : mWindowNodes) {
                List<ItemNode> itemNodes = windowNode.getItemNodes();
                Pair<WindowNode, List<ItemNode>> pair = new Pair<>(windowNode, itemNodes);
                windows.add(pair);
            }
        }
        // The whole file content is built in memory first, so nothing is written if serialization
        // throws.
        byte[] resultBuf = CreateFileUtil.createLpbData(mProgramNode, windows);
        File file = new File(filePath, fileName + ".lpb");
        FileOutputStream fos = null;
        try {
            // Parent directories are created only when the file is absent. An existing file skips
            // this step and is overwritten, because opening a FileOutputStream truncates it.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(resultBuf);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to write " + file.getPath(), e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to write " + file.getPath(), e);
        } finally {
            // Closing runs whether or not the write succeeded; a failure to close is only printed,
            // never rethrown.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param filePath 文件保存路径，文件名使用随机数命名
     */
    public void createLpbFile(String filePath) {
        // nextInt(99999999) yields 0 to 99999998, which is at most eight ASCII digits, so the
        // generated name always meets the eight-byte rule. The name is not returned, and a
        // repeated number overwrites an earlier file in the same folder.
        String random = String.valueOf(new Random().nextInt(99999999));
        createLpbFile(filePath, random);
    }

    /**
     * Same as the random-name overload but returns the generated name, without the .lpb suffix, so
     * package code can find the written file.
     */
    String createLpbFile2(String filePath) {
        String random = String.valueOf(new Random().nextInt(99999999));
        createLpbFile(filePath, random);
        return random;
    }

    /**
     * Program-level node holding size and color type; it is created by the public constructor and
     * passed to CreateFileUtil on every write.
     */
    private ProgramNode mProgramNode;

    /**
     * Windows in addWindow order; position i holds window number i + 1.
     */
    private List<WindowNode> mWindowNodes;
}
