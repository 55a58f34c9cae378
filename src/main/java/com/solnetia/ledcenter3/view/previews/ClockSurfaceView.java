/*
 * Draws a clock preview on a SurfaceView. A worker thread starts when the surface is created and,
 * once per tick, formats the current date and time in a zone derived from the item's setting. It
 * renders the text with FontLib into a window-sized bitmap, scales it by scaleRatio and blits it
 * to the surface. The date and time patterns are assembled from the item's show flags and layout
 * number. onDraw paints only the window outline. The volatile bSurfaceRun, shared by the surface
 * callbacks and the worker, ends the loop when the surface is destroyed.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.common.primitives.Bytes;
import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public  class ClockSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final Paint CLEARING_PAINT = new Paint();

    static {
        // The CLEAR transfer mode makes anything drawn with this paint erase pixels to
        // transparent.
        CLEARING_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    private Canvas canvas;
    protected SurfaceHolder sh;
    private MyThread thread;
    private Bitmap bmp = null;
    /**
     * Index into FontLib.FONT_SETS that picks the charset used to turn strings into bytes; the
     * constructor may replace the default of 1 from the locale.
     */
    private int fontLib=1;
    private PreviewBounds bounds=null;
    private WindowNode windowNode;
    private ItemNode itemNode;
    /**
     * Volatile because the UI-thread surface callbacks write it while the worker loop reads it.
     */
    public volatile boolean bSurfaceRun=true;
    private float scaleRatio=1.0f;
    /**
     * This constructor registers no holder callback, so no render thread starts, and the node,
     * bounds and scale fields keep their defaults.
     */
    public ClockSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ClockSurfaceView(Context context, WindowNode windowNode, ItemNode itemNode, PreviewBounds bounds,float scaleRatio){
        super(context);
        this.windowNode=windowNode;
        this.itemNode=itemNode;
        this.bounds=bounds;
        this.scaleRatio=scaleRatio;
        // Registering the callback lets surfaceCreated and surfaceDestroyed start and stop the
        // render thread.
        this.sh = this.getHolder();
        this.sh.addCallback(this);
        // Matching is by substring of the locale's string form, checked in order. For example
        // "zh_CN" gives 1, "zh_TW" gives 2 and "en_US" contains "en" and gives 0. Any other locale
        // keeps the default of 1.
        Locale locale=context.getResources().getConfiguration().locale;
        if(locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString())){
            fontLib=1;
        }else if(locale.toString().contains(Locale.TAIWAN.toString())){
            fontLib=2;
        }else if(locale.toString().contains(Locale.ENGLISH.toString())){
            fontLib=0;
        }
    }



    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw unless this is cleared, and the outline drawing depends on it.
        this.setWillNotDraw(false);
        // Reset so that a surface created again after a destroy runs the loop anew.
        this.bSurfaceRun = true;
        this.thread = new MyThread();
        this.thread.start();

    }
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This holds the same monitor as draw(), so the flag cannot flip while a canvas is locked.
        // The interrupt cuts short the one-second sleep so the loop sees the cleared flag at once.
        synchronized (this) {
            this.bSurfaceRun = false;
            thread.interrupt(); //强制结束Thread线程
         }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's canvas is cleared to transparent first, so only the outline shows over the
        // surface content.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (windowNode.isSelected()) {//需要先判断是否有被选中
            bounds.drawBounds(canvas, Color.YELLOW);//黄色线框
            bounds.drawTouchLine(canvas);
        }else
            bounds.drawBounds(canvas, Color.WHITE);

        Log.e("ClockSurfaceView","onDraw");
    }
    /**
     * Rebuilds bmp from the current time. It does nothing unless both nodes are set, so bmp stays
     * null and draw() skips. Any exception is printed and the previous bmp is kept.
     */
    private void getFrameBitmaps() {
        if (itemNode!=null&&windowNode!=null) {
            try {
                int winWidth = windowNode.getWinWidth();
                int winHeight = windowNode.getWinHeight();
                long winColor = itemNode.getWindowColor();
                String string=itemNode.getTxtContent();
                //当前的日期时间转换成两个字符串，一个是日期，一个是时间
                String[] DateAndTime=setDateAndTime(itemNode);
                // FontLib's frame is sized from the window before any DispString call, and
                // SaveFrame at the end writes it into srcBitmap, so the steps between must keep
                // this order.
                FontLib.InitFrame(winWidth, winHeight, winColor);
                Bitmap srcBitmap = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);

                int x,y;
                int linesNum=0;//先计算需要显示的行数
                int shadowLine=0;
                // Branch 1 puts text, date and time on separate lines; 0 and any other value put
                // all of it on one line.
                switch (itemNode.getBranch()){
                    case 0://默认是一行
                    default:
                        y=0;
                        // Vertical centring: a 32-pixel window with 16-pixel text gives y = 8.
                        // Text taller than the window starts at y = 0.
                        if (winHeight > itemNode.getTxtSize())
                            y = (winHeight - itemNode.getTxtSize()) / 2;//行居中对齐
                        byte[] btToDisplay;
                        // The space between date and time is always added, even when one of them
                        // formats to an empty string. A null custom text counts as empty.
                        byte[] CHNString = ((string == null ? "" : string) + DateAndTime[0] + " " + DateAndTime[1]).getBytes(FontLib.FONT_SETS.get(fontLib));
                        // Every drawn string gets two trailing zero bytes and is then measured and
                        // drawn with -1 as its length argument.
                        btToDisplay = Bytes.concat(CHNString, new byte[]{0, 0});
                        int strWidth = 0;//计算节目单行文本的字符串像素;
                        strWidth = FontLib.GetStringWidth(btToDisplay, -1, (byte) conversFontSize(itemNode.getTxtSize()));
                        x = 0;
                        // Horizontal centring: a 128-pixel window with a 96-pixel string gives x =
                        // 16. A string as wide as the window or wider starts at x = 0 and runs
                        // past the right edge.
                        if (strWidth < winWidth) {
                            x = (winWidth - strWidth) / 2;//行居中对齐
                        }
                        FontLib.SetDispPos(x,y);
                        FontLib.DispString(btToDisplay, (byte) conversFontSize(itemNode.getTxtSize()), itemNode.getTxtColor());
                        break;
                    case 1:
                        // Only non-empty parts count as lines, so a hidden date or time takes no
                        // vertical space.
                        if(string!=null&&!string.isEmpty())linesNum++;
                        if(DateAndTime[0]!=null&&!DateAndTime[0].isEmpty())linesNum++;
                        if(DateAndTime[1]!=null&&!DateAndTime[1].isEmpty())linesNum++;
                        shadowLine=0;
                        // The free height is split into linesNum+1 equal gaps. For example, height
                        // 64 with 16-pixel text on 3 lines gives (64-48)/4 = 4, so the lines sit
                        // at y = 4, 24 and 44. If the lines don't fit, the gap is 0 and the lines
                        // stack from the top. With 0 lines the divisor is 1, so no division by
                        // zero occurs.
                        if (itemNode.getTxtSize()*linesNum<=winHeight){//如果能多行显示，在这里需要计算一下字和字之间的阴影间距
                            shadowLine=(winHeight-itemNode.getTxtSize()*linesNum)/(linesNum+1);//只要小于窗口高度每行的阴影高度就是正数
                        }
                        y=0;
                            //需要考虑字与字（单行字之间）的居中对齐
                        if(string!=null&&!string.isEmpty()){
                            // Each line adds one gap above itself and then advances y by the text
                            // size, which the next line's position relies on.
                            y+=shadowLine;//此时字的位置在阴影一下
                            CHNString = string.getBytes(FontLib.FONT_SETS.get(fontLib));
                            btToDisplay = Bytes.concat(CHNString, new byte[]{0, 0});
                            strWidth=0;
                            strWidth = FontLib.GetStringWidth(btToDisplay,  -1, (byte) conversFontSize(itemNode.getTxtSize()));
                            x=0;
                            if (strWidth < winWidth) {
                                x = (winWidth - strWidth) / 2;//行居中对齐
                            }
                            FontLib.SetDispPos(x, y);
                            FontLib.DispString(btToDisplay, (byte) conversFontSize(itemNode.getTxtSize()), itemNode.getTxtColor());
                            y+=itemNode.getTxtSize();
                        }
                        // The date line follows the same gap, centre and advance steps as the text
                        // line.
                        if(DateAndTime[0]!=null&&!DateAndTime[0].isEmpty()){
                            y+=shadowLine;//此时字的位置在阴影一下
                            CHNString = (DateAndTime[0]).getBytes(FontLib.FONT_SETS.get(fontLib));
                            btToDisplay = Bytes.concat(CHNString, new byte[]{0, 0});
                            strWidth=0;
                            strWidth = FontLib.GetStringWidth(btToDisplay, -1, (byte) conversFontSize(itemNode.getTxtSize()));
                            x=0;
                            if (strWidth < winWidth) {
                                x = (winWidth - strWidth) / 2;//居中对齐：
                            }
                            FontLib.SetDispPos(x, y);
                            FontLib.DispString(btToDisplay, (byte) conversFontSize(itemNode.getTxtSize()), itemNode.getTxtColor());
                            y+=itemNode.getTxtSize();
                        }
                        // The time line is placed last, below any text and date lines.
                        if(DateAndTime[1]!=null&&!DateAndTime[1].isEmpty()){
                            y+=shadowLine;//此时字的位置在阴影一下
                            CHNString = (DateAndTime[1]).getBytes(FontLib.FONT_SETS.get(fontLib));
                            btToDisplay = Bytes.concat(CHNString, new byte[]{0, 0});
                            strWidth=0;
                            strWidth = FontLib.GetStringWidth(btToDisplay, -1, (byte) conversFontSize(itemNode.getTxtSize()));
                            x=0;
                            if (strWidth < winWidth) {
                                x = (winWidth - strWidth) / 2;//居中对齐：
                            }
                            FontLib.SetDispPos(x, y);
                            FontLib.DispString(btToDisplay, (byte) conversFontSize(itemNode.getTxtSize()), itemNode.getTxtColor());
                            y+=itemNode.getTxtSize();
                        }

                        break;
                }

                // The bmp reference is replaced whole on each tick, and draw() then reads it on
                // the same thread.
                FontLib.SaveFrame(srcBitmap,0xFF000000);
                bmp=BitmapUtil.getScaledBitmap(srcBitmap,scaleRatio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs onRun repeatedly while bSurfaceRun is true. The suspend flag is checked only after a
     * full tick, and while it is set the thread waits on its own monitor.
     */
    class MyThread extends Thread {
        private boolean suspend = false;

        public synchronized void toSuspend() {
            suspend = true;
        }

        /**
         * notify wakes the wait() in run, which uses this thread object's monitor.
         */
        public synchronized void toResume() {
            suspend = false;
            notify();
        }

        public void run() {
            while (bSurfaceRun) {
                onRun();
                synchronized (this) {
                    // The loop re-checks suspend after each wake-up. An interrupt while suspended
                    // is only printed, so the thread keeps waiting until toResume is called.
                    while (suspend) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

    }

    /**
     * One tick: rebuild the frame, blit it, then sleep. The period is one second plus the time
     * spent rendering.
     */
    private void onRun(){
        getFrameBitmaps();
        draw();
        try {
            Thread.sleep(1000);// 休眠1秒钟
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private void draw() {
        synchronized (this) {
            // Checking the flag under the monitor stops a canvas being locked after
            // surfaceDestroyed has run. lockCanvas can still return null when the surface is not
            // ready, and then the frame is skipped.
            if (this.bSurfaceRun && this.bmp != null) {
                this.canvas = this.sh.lockCanvas();
                if (canvas != null) {
                    try {
                        canvas.drawBitmap(this.bmp, 0,0, null);//控制像素位置的语句
                    } finally {
                        try {
                            sh.unlockCanvasAndPost(this.canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Surface size changes are ignored; the frame size comes from the window node and scaleRatio.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    /**
     * Returns a two-element array of date string then time string. Each field is shown only when
     * its item flag is exactly 1. Layout 7 also sets the item's isChina to 1 as a side effect.
     */
    private  String[] setDateAndTime(ItemNode itemNode) { //设置时间显示的格式
        Date date = new Date();
        SimpleDateFormat dateFormat1; //日期格式化对象
        SimpleDateFormat dateFormat2; //时间格式化对象
        String dateAndTimePattern1 = ""; //最终的日期格式
        String dateAndTimePattern2; //最终的时间格式
        String yearType = ""; //4位/2位
        String monthType; //月
        String dayType = ""; //日
        String weekType; //星期
        String HourType = ""; //小时
        String MinType = ""; //分
        String SecType = ""; //秒
        boolean showMonth = itemNode.getMonth() == 1;
        boolean showWeek = itemNode.getWeek() == 1;
        boolean twentyFour = itemNode.getTweentyFour() == 1;
        if (itemNode.getYear() == 1) {
            yearType = itemNode.getTwoDigitYear() == 1 ? "yy" : "yyyy"; //2位/4位数年
        }
        if (itemNode.getDay() == 1) {
            dayType = "dd"; //日 2位
        }
        if (itemNode.getHour() == 1) {
            HourType = twentyFour ? "HH" : "hh"; //24/12小时制
        }
        if (itemNode.getMin() == 1) {
            MinType = "mm";
        }
        if (itemNode.getSec() == 1) {
            SecType = "ss";
        }
        //年月日都不显示
        boolean noDate = yearType.isEmpty() && !showMonth && dayType.isEmpty();
        /**
         * 按日期格式拼接年月日星期及分隔符
         */
        switch (itemNode.getTimePattern()) {
            // Full example: "EEE,dd/MM/yyyy". With the month hidden, year and day still get one
            // slash, "dd/yyyy". The comma after the weekday is dropped when no date field is
            // shown.
            case 0: //星期,日/月/年
                monthType = showMonth ? "MM" : "";
                weekType = showWeek ? "EEE" : "";
                dateAndTimePattern1 = weekType
                        + (weekType.isEmpty() || noDate ? "" : ",")
                        + dayType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? "/" : "")
                        + monthType
                        + (!yearType.isEmpty() && !monthType.isEmpty() ? "/" : "")
                        + (!yearType.isEmpty() && monthType.isEmpty() && !dayType.isEmpty() ? "/" : "")
                        + yearType;
                break;
            // Full example: "yyyy-MM-dd EEE.". With the month hidden it becomes "yyyy-dd EEE.".
            case 1: //年-月-日 星期
                monthType = showMonth ? "MM" : "";
                weekType = showWeek ? "EEE." : "";
                dateAndTimePattern1 = yearType
                        + (!yearType.isEmpty() && !monthType.isEmpty() ? "-" : "")
                        + monthType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? "-" : "")
                        + (!yearType.isEmpty() && monthType.isEmpty() && !dayType.isEmpty() ? "-" : "")
                        + dayType
                        + (weekType.isEmpty() || noDate ? "" : " ")
                        + weekType;
                break;
            // Uses full month and weekday names, "EEEE,dd MMMM yyyy", separated by spaces.
            case 2: //星期,日 月 年
                monthType = showMonth ? "MMMM" : "";
                weekType = showWeek ? "EEEE" : "";
                dateAndTimePattern1 = weekType
                        + (weekType.isEmpty() || noDate ? "" : ",")
                        + dayType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? " " : "")
                        + monthType
                        + (!yearType.isEmpty() && !monthType.isEmpty() ? " " : "")
                        + (!yearType.isEmpty() && monthType.isEmpty() && !dayType.isEmpty() ? " " : "")
                        + yearType;
                break;
            // Full example: "EEE,MMM dd,yyyy". With the day hidden, a comma still separates month
            // and year, "MMM,yyyy".
            case 3: //星期,月 日,年
                monthType = showMonth ? "MMM" : "";
                weekType = showWeek ? "EEE" : "";
                dateAndTimePattern1 = weekType
                        + (weekType.isEmpty() || noDate ? "" : ",")
                        + monthType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? " " : "")
                        + dayType
                        + (!dayType.isEmpty() && !yearType.isEmpty() ? "," : "")
                        + (!yearType.isEmpty() && !monthType.isEmpty() && dayType.isEmpty() ? "," : "")
                        + yearType;
                break;
            case 4: //星期,月 日,年
                // The space is part of the month field itself. So month and year without a day
                // give "MMMM yyyy", and a month shown alone keeps a trailing space.
                monthType = showMonth ? "MMMM " : "";
                weekType = showWeek ? "EEEE" : "";
                dateAndTimePattern1 = weekType
                        + (weekType.isEmpty() || noDate ? "" : ",")
                        + monthType
                        + dayType
                        + (!dayType.isEmpty() && !yearType.isEmpty() ? "," : "")
                        + yearType;
                break;
            // Full example: "EEE,MM/dd/yyyy". With the day hidden, "MM/yyyy".
            case 5: //星期,月/日/年
                monthType = showMonth ? "MM" : "";
                weekType = showWeek ? "EEE" : "";
                dateAndTimePattern1 = weekType
                        + (weekType.isEmpty() || noDate ? "" : ",")
                        + monthType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? "/" : "")
                        + dayType
                        + (!dayType.isEmpty() && !yearType.isEmpty() ? "/" : "")
                        + (!yearType.isEmpty() && !monthType.isEmpty() && dayType.isEmpty() ? "/" : "")
                        + yearType;
                break;
            // Full example: "yyyy/MM/dd EEE.", the same as layout 1 but with slashes.
            case 6: //年/月/日 星期
                monthType = showMonth ? "MM" : "";
                weekType = showWeek ? "EEE." : "";
                dateAndTimePattern1 = yearType
                        + (!yearType.isEmpty() && !monthType.isEmpty() ? "/" : "")
                        + monthType
                        + (!dayType.isEmpty() && !monthType.isEmpty() ? "/" : "")
                        + (!yearType.isEmpty() && monthType.isEmpty() && !dayType.isEmpty() ? "/" : "")
                        + dayType
                        + (weekType.isEmpty() || noDate ? "" : " ")
                        + weekType;
                break;
            case 7: //中文：年月日 星期
                // The Chinese unit characters are not pattern letters, so SimpleDateFormat copies
                // them as literals, giving for example "yyyy年MM月dd日 EEEE".
                if (!yearType.isEmpty()) {
                    yearType += "年";
                }
                monthType = showMonth ? "MM月" : "";
                if (!dayType.isEmpty()) {
                    dayType += "日";
                }
                weekType = showWeek ? "EEEE" : "";
                dateAndTimePattern1 = yearType + monthType + dayType + (weekType.isEmpty() || noDate ? "" : " ") + weekType;
                break;
            // Any other layout number leaves the date pattern empty, so the date string is empty
            // and is not counted as a line in layout branch 1.
            default:
                break;
        }

        /**
         *判断时分秒分隔符
         */
        boolean noTime = HourType.isEmpty() && MinType.isEmpty() && SecType.isEmpty();
        // Colons go only between fields that are both present. Hour with seconds but no minutes
        // gives "hh:ss". When every time field is hidden, the pattern is empty and formats to "".
        String splitMin = !MinType.isEmpty() && !HourType.isEmpty() ? ":" : "";
        String splitSec = !SecType.isEmpty() && (!MinType.isEmpty() || !HourType.isEmpty()) ? ":" : "";

        // The Chinese layout puts the AM/PM marker before the hour, as in "aa hh:mm:ss". The
        // marker is omitted in 24-hour mode.
        if(itemNode.getTimePattern()==7){ //是中文格式
            itemNode.setIsChina((short) 1);
            dateFormat1 = new SimpleDateFormat(dateAndTimePattern1, Locale.CHINA);
            //上下午在前，24小时制或不显示时间时不需要
            String pmType = noTime || twentyFour ? "" : "aa ";
            dateAndTimePattern2 = pmType + HourType + splitMin + MinType + splitSec + SecType;
            dateFormat2 = new SimpleDateFormat(dateAndTimePattern2, Locale.CHINA);
        }else{ //是英文格式
            // Every other layout uses US names, with the marker after the time, as in "hh:mm:ss
            // aa".
            dateFormat1 = new SimpleDateFormat(dateAndTimePattern1, Locale.US);
            //上下午在后，24小时制或不显示时间时不需要
            String amType = noTime || twentyFour ? "" : " aa";
            dateAndTimePattern2 = HourType + splitMin + MinType + splitSec + SecType + amType;
            dateFormat2 = new SimpleDateFormat(dateAndTimePattern2, Locale.US);
        }

        String[] DateAndTime=new String[2];
        // The zone is worked out separately for each formatter, from the same device offset and
        // item setting.
        dateFormat1.setTimeZone(getTimeZone(itemNode)); // 格式化日期的时区
        DateAndTime[0]=dateFormat1.format(date);
        dateFormat2.setTimeZone(getTimeZone(itemNode)); // 格式化时间的时区
        DateAndTime[1]=dateFormat2.format(date);
        return DateAndTime;
    }
    /**
     * 根据设备时区与节目设置的时区计算调整后的GMT时区
     *
     * @param itemNode
     * @return
     */
    private TimeZone getTimeZone(ItemNode itemNode) {
        // Combines the device's offset with the item's zone through DateUtil and prefixes "GMT".
        char[] arrayRes,deviceTimeZone;
        // Both offsets are passed as char arrays to DateUtil, which returns the text that follows
        // "GMT".
        deviceTimeZone = DateUtil.getLocalOffset(TimeZone.getDefault()).toCharArray();
        arrayRes = itemNode.getTimeZone().toCharArray();
        String newTimeZone = DateUtil.getAjustTimeZoneValue(deviceTimeZone, arrayRes);
        // TimeZone.getTimeZone returns GMT itself for an ID it cannot parse, so a malformed result
        // formats as GMT rather than failing.
        return TimeZone.getTimeZone(String.format("%s%s", "GMT", newTimeZone));
    }

    /**
     * Maps a pixel size to FontLib's font index: 8 gives 0, and so on up to 56, which gives 7. Any
     * other size gives 2. Layout still uses the raw pixel size, so a size of 20 is spaced as 20
     * but drawn with font 2.
     */
    private int conversFontSize(int size){
        int res=2;//默认16号字体
        switch (size){
            case 8:
                res=0;
                break;
            case 12:
                res=1;
                break;
            case 16:
                res=2;
                break;
            case 24:
            res=3;
                break;
            case 32:
                res=4;
                break;
            case 40:
                res=5;
                break;
            case 48:
                res=6;
                break;
            case 56:
                res=7;
                break;
        }
        return res;
    }
}
