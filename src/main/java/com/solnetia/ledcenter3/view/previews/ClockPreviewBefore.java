/*
 * A clock preview box for one window: it shows a text line, a date and a time built from a node's
 * settings, drives an analog clock view, and lets the user move or resize the box by its edges and
 * corners. setText builds date and time patterns from the ItemNode flags, formats the current
 * moment with SimpleDateFormat and fills the three text views. A Timer task then reformats only
 * the time every second on its own thread and hands the string to a Handler that sets it on the UI
 * thread. An eight-handle coordinate table, shared with PreviewBounds for drawing, is rebuilt from
 * the view size after the first layout and after each accepted resize. Move and resize methods
 * shift the view in pixels and write the same change, in window units, back to the WindowNode.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Pixel moves equal window-unit steps times scaleRatio, and every accepted move or resize is
 * mirrored into windowNode, so the view and the node must be changed together.
 */
public class ClockPreviewBefore extends FrameLayout implements BoundsChangeView {
    /**
     * Created in the two-argument constructor without a Looper argument, so it delivers to the
     * thread that built the view; the timer thread posts time strings through it.
     */
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Scheduled once by start() on mTimer; a TimerTask cannot be scheduled twice and a cancelled
     * Timer takes no new tasks, so start() must not run again after the constructor or after
     * stop().
     */
    private TimerTask task;
    /**
     * Null until setText runs; the timer task skips formatting while it is null.
     */
    private ItemNode mItemNode;
    private View view;
    /**
     * contentTime is the only view the timer refreshes; contentTxt and contentDate change only in
     * setText.
     */
    private TextView contentTxt, contentTime, contentDate;
    private TimeView timeView;
    private WindowNode windowNode;

    private FrameLayout.LayoutParams layoutParams;
    /**
     * Pixels per window unit: every step or offset in window units is multiplied by this before it
     * is applied to the view.
     */
    private int scaleRatio;
    // 初始化时记录
    boolean isFirst = true;

    /**
     * The two-argument constructor runs first and creates the handler, timer and task; this one
     * then inflates the layout, wires the views and starts the timer, so the task can rely on the
     * views being set by the time it first runs a second later.
     */
    public ClockPreviewBefore(Context context, WindowNode windowNode, int scaleRatio) {
        this(context, null);
        // With a non-null root, inflate attaches the layout to this container and returns the
        // root, so view refers to this FrameLayout and the lookups below search its children.
        view = LayoutInflater.from(context).inflate(R.layout.preview_clock, this);
        contentTxt = (TextView) view.findViewById(R.id.tv_contentTxt_clockPreview);
        contentDate = (TextView) view.findViewById(R.id.tv_contentDate_clockPreview);
        contentTime = (TextView) view.findViewById(R.id.tv_contentTime_clockPreview);
        timeView = (TimeView) view.findViewById(R.id.timeview_previewClock);
        // The fields declared near the bottom are initialised before this line runs, so the table
        // array already exists and the null initialiser of bounds does not overwrite this object;
        // PreviewBounds gets the same array that initPositions later fills.
        bounds = new PreviewBounds(four_corner_coordinate_positions);

        /**
         * 布局容器默认不调用onDraw方法，
         * 设置这个值让系统进行onDraw()操作以绘制边框
         */
        this.setWillNotDraw(false);
        // A single params object is reused and resized on every layout pass.
        layoutParams = new FrameLayout.LayoutParams(0, 0);
        // Setting the flags to 0 clears every Paint flag, such as anti-aliasing, on the three text
        // views.
        contentTxt.setPaintFlags(0);
        contentDate.setPaintFlags(0);
        contentTime.setPaintFlags(0);
        this.windowNode = windowNode;
        this.scaleRatio = scaleRatio;
        // First tick comes one second after construction.
        start();
    }


    /**
     * Builds the handler and the time task but does not inflate a layout or start the timer.
     */
    public ClockPreviewBefore(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Message what == 1 carries a formatted time string from the timer thread; setting it here
        // keeps the TextView update on the handler's thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == 1) {
                    contentTime.setText((String) msg.obj);
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        mTimer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                StringBuilder stringsf = new StringBuilder();
                // The time is reformatted only when setText has run and the time view is shown, so
                // in single-line mode, where contentTime is GONE, the inline time stays as setText
                // last wrote it.
                if (mItemNode != null && contentTime.getVisibility() == View.VISIBLE) {
                    String strHour = "";
                    String strMin = "";
                    String strSec = "";
                    // This time pattern must match the one built in setDateAndTime, or the timer
                    // would replace the time setText wrote with a differently shaped one a second
                    // later.
                    if (mItemNode.getHour() == 1) {
                        if (mItemNode.getTweentyFour() == 1) {
                            strHour = "HH";
                        } else {
                            strHour = "hh";
                        }
                    }
                    if (mItemNode.getMin() == 1) {
                        strMin = "mm";
                    }
                    if (mItemNode.getSec() == 1) {
                        strSec = "ss";
                    }
                    SimpleDateFormat sdf;
                    // Example, pattern 7 in 12-hour mode with hour and minute on: "aa " + "hh" +
                    // ":" + "mm" gives "aa hh:mm", the AM/PM marker placed first and formatted
                    // with Locale.CHINA.
                    if (mItemNode.getTimePattern() == 7) {
                        stringsf.append(("".equals(strSec) && "".equals(strMin) && "".equals(strHour) || mItemNode.getTweentyFour() == 1) ? "" : "aa ").append(strHour)
                                .append(!"".equals(strMin) && !"".equals(strHour) ? ":" : "").append(strMin).
                                append(!"".equals(strSec) && !"".equals(strMin) ? ":" : "")
                                .append((!"".equals(strSec) && "".equals(strMin) && !"".equals(strHour)) ? ":" : "").append(strSec);
                        sdf = new SimpleDateFormat(stringsf.toString(), Locale.CHINA);
                    } else {
                        // Example, 12-hour mode with hour and second on but minute off: "hh", no
                        // colon after the missing minute, then the third check adds ":" since
                        // seconds and hour are set without minutes, then "ss" and " aa", giving
                        // "hh:ss aa".
                        stringsf.append(strHour).append(!"".equals(strMin) && !"".equals(strHour) ? ":" : "").append(strMin).
                                append(!"".equals(strSec) && !"".equals(strMin) ? ":" : "")
                                .append((("".equals(strSec) || !"".equals(strMin)) || "".equals(strHour)) ? "" : ":").append(strSec)
                                .append(("".equals(strSec) && "".equals(strMin) && "".equals(strHour)) || mItemNode.getTweentyFour() == 1 ? "" : " aa");
                        sdf = new SimpleDateFormat(stringsf.toString(), Locale.US);
                    }
                    // The pattern is rebuilt and a new formatter made on every tick, so settings
                    // changed through mItemNode show within a second.
                    sdf.setTimeZone(TimeZone.getDefault());
                    String str = sdf.format(new Date());
                    // Hands the result to the handler's thread instead of touching the TextView
                    // from the timer thread.
                    mHandler.obtainMessage(1, str).sendToTarget();
                }
                // Runs on each tick even when the text time is skipped, so the analog clock keeps
                // being driven.
                timeView.setTimeTask();
            }
        };
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * Called when the view is detached; afterwards the Timer and task are both finished and cannot
     * be reused.
     */
    private void stop() {
        mTimer.cancel();
        task.cancel();
    }

    // 更新日期
    private String setDateAndTime(ItemNode itemNode) {
        // Builds a date pattern from the node's time-pattern number and the year, month, day and
        // week flags, and a time pattern from hour, minute, second and 24-hour flags, formats one
        // shared moment with both, and joins them with "\n" when branch is 1 or a space otherwise;
        // setText depends on that separator to split the result.
        Date currDate = new Date();
        StringBuilder stringsf = new StringBuilder();
        StringBuilder stringsfTime = new StringBuilder();
        // Each flag counts as set only when its getter returns exactly 1.
        boolean isYear = itemNode.getYear() == 1;
        boolean isMonth = itemNode.getMonth() == 1;
        boolean isDay = itemNode.getDay() == 1;
        boolean isWeek = itemNode.getWeek() == 1;
        boolean isTwoYear = itemNode.getTwoDigitYear() == 1;
        boolean isBranch = itemNode.getBranch() == 1;
        boolean isTweentyFour = itemNode.getTweentyFour() == 1;
        boolean isHour = itemNode.getHour() == 1;
        boolean isMin = itemNode.getMin() == 1;
        boolean isSec = itemNode.getSec() == 1;
        String strYear = "";
        String strMonth = "";
        String strDay = "";
        String strWeek = "";
        String strHour = "";
        String strMin = "";
        String strSec = "";
        switch (itemNode.getTimePattern()) {
            case 0:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEE" : "";
                // Example, all four parts on, four-digit year: "EEE" + "," + "dd" + "/" + "MM" +
                // "/" + "" + "yyyy" gives "EEE,dd/MM/yyyy"; the last conditional adds a "/" only
                // when year and day are set without a month.
                stringsf.append(strWeek).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : ",").append(strDay)
                        .append((!"".equals(strDay) && !"".equals(strMonth)) ? "/" : "")
                        .append(strMonth).
                        append((!"".equals(strYear) && !"".equals(strMonth)) ? "/" : "")
                        .append(("".equals(strYear) || !"".equals(strMonth)) || "".equals(strDay) ? "" : "/").append(strYear);
                break;
            case 1:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEE." : "";
                // Example, all on: "yyyy-MM-dd EEE."; with month off it becomes "yyyy-dd EEE."
                // because the third conditional supplies the dash between year and day.
                stringsf.append(strYear).append((!"".equals(strYear) && !"".equals(strMonth)) ? "-" : "")
                        .append(strMonth).append((!"".equals(strDay) && !"".equals(strMonth)) ? "-" : "")
                        .append(("".equals(strYear) || !"".equals(strMonth)) || "".equals(strDay) ? "" : "-").
                        append(strDay).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : " ")
                        .append(strWeek);
                break;
            case 2:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MMMM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEEE" : "";
                // Example, all on: "EEEE,dd MMMM yyyy", with the month spelled out in full.
                stringsf.append(strWeek).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : ",")
                        .append(strDay).append((!"".equals(strDay) && !"".equals(strMonth)) ? " " : "")
                        .append(strMonth).append((!"".equals(strYear) && !"".equals(strMonth)) ? " " : "")
                        .append((!"".equals(strYear) && "".equals(strMonth) && !"".equals(strDay)) ? " " : "")
                        .append(strYear);
                break;
            case 3:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MMM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEE" : "";
                // Example, all on: "EEE,MMM dd,yyyy"; with day off, the fourth conditional keeps a
                // comma between month and year, giving "EEE,MMM,yyyy".
                stringsf.append(strWeek).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : ",")
                        .append(strMonth).append((!"".equals(strDay) && !"".equals(strMonth)) ? " " : "")
                        .append(strDay).append((!"".equals(strDay) && !"".equals(strYear)) ? "," : "")
                        .append((!"".equals(strYear) && !"".equals(strMonth) && "".equals(strDay)) ? "," : "")
                        .append(strYear);
                break;
            case 4:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                // The trailing space is part of the month pattern here, so no separator is
                // appended between month and day below.
                strMonth = isMonth ? "MMMM " : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEEE" : "";
                // Example, all on: "EEEE,MMMM dd,yyyy".
                stringsf.append(strWeek).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : ",")
                        .append(strMonth).append(strDay).append((!"".equals(strDay) && !"".equals(strYear))?",":"")
                        .append(strYear);
                break;
            case 5:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEE" : "";
                // Example, all on: "EEE,MM/dd/yyyy"; the week comma is dropped when year, month
                // and day are all off.
                stringsf.append(strWeek).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ? "" : ",")
                        .append(strMonth).append((!"".equals(strDay) && !"".equals(strMonth)) ? "/" : "")
                        .append(strDay).append((!"".equals(strDay) && !"".equals(strYear)) ? "/" : "")
                        .append((!"".equals(strYear) && !"".equals(strMonth) && "".equals(strDay)) ? "/" : "")
                        .append(strYear);
                break;
            case 6:
                strYear = isYear ? (isTwoYear ? "yy" : "yyyy") : "";
                strMonth = isMonth ? "MM" : "";
                strDay = isDay ? "dd" : "";
                strWeek = isWeek ? "EEE." : "";
                // Example, all on: "yyyy/MM/dd EEE.".
                stringsf.append(strYear).append((!"".equals(strYear) && !"".equals(strMonth)) ? "/" : "")
                        .append(strMonth).append((!"".equals(strDay) && !"".equals(strMonth)) ? "/" : "")
                        .append((!"".equals(strYear) && "".equals(strMonth) && !"".equals(strDay)) ?
                                "/" : "")
                        .append(strDay).append(("".equals(strWeek) ||
                        ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ?
                        "" : " ").append(strWeek);
                break;
            case 7:
                // Here the unit characters are part of each pattern, so the parts are joined with
                // no separators, as in "yyyy年MM月dd日 EEEE" when all are on.
                strYear = isYear ? (isTwoYear ? "yy年" : "yyyy年") : "";
                strMonth = isMonth ? "MM月" : "";
                strDay = isDay ? "dd日" : "";
                strWeek = isWeek ? "EEEE" : "";
                stringsf.append(strYear).append(strMonth).append(strDay)
                        .append(("".equals(strWeek) ||
                                ("".equals(strYear) && "".equals(strMonth) && "".equals(strDay))) ?
                                "" : " ").append(strWeek);
                break;
            // Any other pattern number leaves the date pattern empty, so only the time and its
            // separator are formatted.
            default:
                break;
        }
        // Time parts are built the same way for every pattern; only their order and the AM/PM
        // position depend on pattern 7.
        if (isHour) {
            strHour = isTweentyFour ? "HH" : "hh";
        }
        if (isMin) {
            strMin = "mm";
        }
        if (isSec) {
            strSec = "ss";
        }

        if (itemNode.getTimePattern() == 7) {
            // Side effect: formatting with pattern 7 also sets the node's isChina value to 1.
            itemNode.setIsChina((short) 1);
            SimpleDateFormat sdfLeft = new SimpleDateFormat(stringsf.toString(), Locale.CHINA);
            // Example, 24-hour with hour, minute and second: no "aa " prefix, giving "HH:mm:ss";
            // the last conditional adds ":" only when hour and second are set without minutes.
            stringsfTime.append(("".equals(strSec) && "".equals(strMin) && "".equals(strHour) || isTweentyFour) ? "" : "aa ").append(strHour)
                    .append(!"".equals(strMin) && !"".equals(strHour) ? ":" : "").append(strMin).
                    append(!"".equals(strSec) && !"".equals(strMin) ? ":" : "")
                    .append((!"".equals(strSec) && "".equals(strMin) && !"".equals(strHour)) ? ":" : "").append(strSec);
            SimpleDateFormat sdfRight = new SimpleDateFormat(stringsfTime.toString(), Locale.CHINA);
            sdfLeft.setTimeZone(TimeZone.getDefault());
            String strDateFormat = sdfLeft.format(currDate);
            sdfRight.setTimeZone(TimeZone.getDefault());
            String strTimeFormat = sdfRight.format(currDate);
            // setText splits on this "\n" to fill the date and time views separately.
            if (isBranch) {
                strDateFormat = strDateFormat + "\n";
            } else {
                strDateFormat = strDateFormat + " ";
            }
            return strDateFormat + strTimeFormat;
        } else {
            SimpleDateFormat sdfLeft = new SimpleDateFormat(stringsf.toString(), Locale.US);
            // Example, 12-hour with all three parts: "hh:mm:ss aa"; the AM/PM suffix is left off
            // in 24-hour mode or when no time part is on.
            stringsfTime.append(strHour).append(!"".equals(strMin) && !"".equals(strHour) ? ":" : "").append(strMin).
                    append(!"".equals(strSec) && !"".equals(strMin) ? ":" : "")
                    .append((("".equals(strSec) || !"".equals(strMin)) || "".equals(strHour)) ? "" : ":").append(strSec)
                    .append(("".equals(strSec) && "".equals(strMin) && "".equals(strHour)) || isTweentyFour ? "" : " aa");
            SimpleDateFormat sdfRight = new SimpleDateFormat(stringsfTime.toString(), Locale.US);
            sdfLeft.setTimeZone(TimeZone.getDefault());
            String strDateFormat = sdfLeft.format(currDate);
            sdfRight.setTimeZone(TimeZone.getDefault());
            String strTimeFormat = sdfRight.format(currDate);
            if (isBranch) {
                strDateFormat = strDateFormat + "\n";
            } else {
                strDateFormat = strDateFormat + " ";
            }
            return strDateFormat + strTimeFormat;
        }
    }

    /**
     * @param proportion 字体大小的缩放比例
     */
    public void setText(ItemNode itemNode, float proportion) {
        // Stores the node for the timer, formats date and time once, and lays them out either on
        // separate lines (branch == 1) or inline after the text content; proportion scales the
        // node's text size, and sizes are set in pixels.
        mItemNode = itemNode;
        String content = itemNode.getTxtContent();
        String dateAndTime = setDateAndTime(itemNode);
        // Every view is made visible first, so GONE states from an earlier call do not carry over
        // into this one.
        contentTxt.setVisibility(VISIBLE);
        contentDate.setVisibility(VISIBLE);
        contentTime.setVisibility(VISIBLE);
        if (itemNode.getBranch() == 1) {
            // An empty or null text hides its line instead of leaving a blank row above the date.
            if (content == null || content.isEmpty()) {
                contentTxt.setVisibility(GONE);
            } else {
                contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNode.getTxtSize() * proportion);
                contentTxt.setTextColor(itemNode.getTxtColor());
                contentTxt.setText(content);
            }

            if (!"".equals(dateAndTime)) {
                // split drops trailing empty strings, so "dd/MM\n" yields one element and hides
                // the time view, "\nhh:mm" yields an empty first element and hides the date view,
                // and "\n" alone yields a zero-length array.
                String[] strArr = dateAndTime.split("\n");
                if (strArr.length != 0) {
                    if ("".equals(strArr[0])) {
                        contentDate.setVisibility(GONE);
                    } else {
                        contentDate.setVisibility(VISIBLE);
                        contentDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNode.getTxtSize() * proportion);
                        contentDate.setTextColor(itemNode.getTxtColor());
                        contentDate.setText(strArr[0]);
                    }
                    // Only a two-element result has a time part; the date format contains no "\n",
                    // so more than two elements cannot come from setDateAndTime.
                    if (strArr.length == 2) {
                        contentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNode.getTxtSize() * proportion);
                        contentTime.setTextColor(itemNode.getTxtColor());
                        contentTime.setText(strArr[1]);
                    } else {
                        contentTime.setVisibility(GONE);
                    }
                } else {
                    // Reached when both date and time patterns were empty and the string was just
                    // "\n".
                    contentDate.setVisibility(GONE);
                    contentTime.setVisibility(GONE);
                }
            }
        } else {
            // Single-line mode puts content, date and time into contentTxt; with contentTime GONE,
            // the timer no longer updates this time.
            contentDate.setVisibility(GONE);
            contentTime.setVisibility(GONE);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemNode.getTxtSize() * proportion);
            contentTxt.setTextColor(itemNode.getTxtColor());
            // A null content is printed as nothing rather than as "null".
            contentTxt.setText(String.format("%s%s", content == null ? "" : content, dateAndTime));
        }

        //时钟部分的设置
        timeView.setEnableClockHand(itemNode.getTimeHand() == 1);
        timeView.setEnableClockDegree(itemNode.getTimeDegree() == 1);
        // The hands are set from the current hour, minute and second once here; later ticks reach
        // the clock through setTimeTask.
        if(itemNode.getTimeHand() == 1) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
            timeView.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }
        // Asks for a new layout pass after the text and visibility changes.
        contentDate.requestLayout();
    }

    /**
     * Runs the time task every 1000 ms after a 1000 ms delay; must be called only once per
     * instance.
     */
    public void start() {
        mTimer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured by the superclass first, then the view takes the spec sizes as
        // given, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * 内容布局的宽度比控件宽度小一像素
     *
     * @param changed true 表示有包括新控件在内的改变了尺寸或者位置的改变，false表示没有。
     * @param l       当前的组件相对于父容器的左上角位置的X坐标的偏移量
     * @param t       当前的组件相对于父容器的左上角位置的Y坐标的偏移量
     * @param r       当前的组件相对于父容器的右下角位置的X坐标的偏移量
     * @param b       当前的组件相对于父容器的右下角位置的Y坐标的偏移量
     *                以上这四个属性针对的是当前的自定义组件在其父容器中的位置的。
     */

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Gives view params one pixel narrower than the laid-out width and the full height.
        layoutParams.width = r - l - 1;
        layoutParams.height = b - t;
        view.setLayoutParams(layoutParams);
        Log.e("ClockPreview.onLayout", " l = " + l + " t=" + t + " r=" + r + " b=" + b);
        super.onLayout(changed, l, t, r, b);
        // The handle table is built from the size only on the first layout. Later resizes call
        // layout(), which lands here again, so after that the resize methods rebuild the table
        // from the new size once a step is applied.
        if (isFirst) {
            // The table is filled from the first real size, then postInvalidate draws the border
            // with it.
            initPositions(r - l, b - t);
            isFirst = false;
            postInvalidate();    //刷新
        }
    }

    @Override
    public void initPositions(int width, int height) {
        // Handle indices: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 top-middle, 5
        // bottom-middle, 6 left-middle, 7 right-middle, all in view-local coordinates;
        // isInTheCornerCircle returns the same indices.
        four_corner_coordinate_positions[0][0] = 0f;
        four_corner_coordinate_positions[0][1] = 0f;
        four_corner_coordinate_positions[1][0] = width;
        four_corner_coordinate_positions[1][1] = 0f;
        four_corner_coordinate_positions[2][0] = 0f;
        four_corner_coordinate_positions[2][1] = height;
        four_corner_coordinate_positions[3][0] = width;
        four_corner_coordinate_positions[3][1] = height;
        // Width and height are ints, so halves are truncated: a width of 101 puts the middle
        // handles at x = 50.
        four_corner_coordinate_positions[4][0] = width / 2;
        four_corner_coordinate_positions[4][1] = 0f;
        four_corner_coordinate_positions[5][0] = width / 2;
        four_corner_coordinate_positions[5][1] = height;
        four_corner_coordinate_positions[6][0] = 0f;
        four_corner_coordinate_positions[6][1] = height / 2;
        four_corner_coordinate_positions[7][0] = width;
        four_corner_coordinate_positions[7][1] = height / 2;
        centerPosition[0] = width / 2;
        centerPosition[1] = height / 2;
    }

    /**
     * Shared by reference with PreviewBounds, which reads it when drawing; assignments must change
     * its entries and never replace the array.
     */
    float[][] four_corner_coordinate_positions = new float[8][2];
    float[] centerPosition = new float[2];
    PreviewBounds bounds = null;

    @Override
    protected void onDraw(Canvas canvas) {
        // A selected window gets a yellow border plus touch lines; otherwise a white border only.
        super.onDraw(canvas);
        if (windowNode.isSelected()) {
            bounds.drawBounds(canvas, Color.YELLOW);
            bounds.drawTouchLine(canvas);
        } else {
            bounds.drawBounds(canvas, Color.WHITE);
        }
        Log.e("ClockPreview", "onDraw");
    }

    @Override
    public boolean isOverlap(int left, int top, int width, int height) {
        // Strict comparisons, so rectangles that only share an edge do not count: left 0 with
        // width 100 does not overlap a view whose left is 100.
        return width + left > getLeft() && getLeft() + getWidth() > left && height + top > getTop() && getTop() + getHeight() > top;
    }

    /**
     * 判断触摸点所在的控制点，8表示中心区域，-1表示不在任何控制点范围内
     */
    @Override
    public int isInTheCornerCircle(float x, float y, int offsetX) {
        // Returns 8 for the inner area, a handle index 0 to 7 when the touch falls inside the
        // handle radius of the nearest handle, or -1 when the touch is on the edge band but away
        // from any handle.
        float tempW = this.getWidth();
        float tempH = this.getHeight();
        // The radius grows with scaleRatio: with scaleRatio 7 it is DENSITY_MODULUS * 8 *
        // sqrt(16), that is 32 * DENSITY_MODULUS.
        double radius = DENSITY_MODULUS * 8.0F * Math.sqrt(scaleRatio + 9);
        int checkSelect = -1;
        double dx, dy;
        // Converts the touch from parent coordinates to view-local ones, shifting x by offsetX
        // first.
        dx = x + offsetX - getLeft();
        dy = y - getTop();
        //中心区域
        if ((dx > tempW / 5 && dx < 4 * tempW / 5) && (dy > tempH / 5 && dy < (4 * tempH / 5))) {
            // Inner area is the band from one fifth to four fifths on both axes and wins before
            // any handle test.
            return 8;
        }
        // The view is split into thirds per axis to pick the nearest handle; example, width 100
        // and height 50 with dx 10 and dy 5 gives handle 0 at (0,0), about 11.2 px away.
        if (dx < tempW / 3) {
            if (dy < tempH / 3) {
                checkSelect = 0;
            } else if (dy > 2 * tempH / 3) {
                checkSelect = 2;
            } else {
                checkSelect = 6;
            }
        } else if (dx > 2 * tempW / 3) {
            if (dy < tempH / 3) {
                checkSelect = 1;
            } else if (dy > 2 * tempH / 3) {
                checkSelect = 3;
            } else {
                checkSelect = 7;
            }
        } else {
            if (dy < tempH / 3) {
                checkSelect = 4;
            } else if (dy > 2 * tempH / 3) {
                checkSelect = 5;
            } else {
                checkSelect = 0;
            }
        }
        // Only the chosen handle is tested, so a touch near two handles is checked against the one
        // its third-cell selects.
        float x_four_corner_coordinate_position = four_corner_coordinate_positions[checkSelect][0];
        float y_four_corner_coordinate_position = four_corner_coordinate_positions[checkSelect][1];

        double distX = (float) Math.pow((dx - x_four_corner_coordinate_position), 2);
        double distY = (float) Math.pow((dy - y_four_corner_coordinate_position), 2);
        double distL = Math.sqrt(distX + distY);
        if (radius >= distL) {
            return checkSelect;
        }
        return -1;
    }

    /**
     * 根据相对原来的坐标移动了几个hang（stepX） lie（stepY）来确定x，y的偏移量
     */
    @Override
    public int[] getoffsetXandoffsetY(int stepX, int stepY, int maxRight, int maxBottom) {

        // Returns the window-unit steps to apply, with an axis set to 0 when moving along it would
        // put the left or top edge below 20 px or the right or bottom edge past max + 20 px; each
        // axis is checked on its own.
        int[] offset = new int[2];
        offset[0] = stepX;
        offset[1] = stepY;
        // Example: scaleRatio 2, left 24, stepX -3 gives 24 - 6 = 18, below 20, so the x step
        // becomes 0.
        if (getLeft() + stepX * scaleRatio < 20 || getRight() + stepX * scaleRatio > maxRight + 20) {
            offset[0] = 0;
        }
        if (getTop() + stepY * scaleRatio < 20 || getBottom() + stepY * scaleRatio > maxBottom + 20) {
            offset[1] = 0;
        }
        return offset;
    }

    @Override
    public int isInTheArea(float x, float y) {

        // Parent coordinates, strict interior: returns 1 inside, -1 on or outside the edge.
        if ((x > getLeft() && x < getRight()) && (y > getTop() && y < getBottom())) {
            return 1;
        }
        return -1;

    }

    @Override
    public boolean changgeFourCoodinatePositionEx(int checkselect, int stepX, int stepY, int maxRight, int maxBottom,
                                                  int offsetX, int offsetY) {
        // Resizes by dragging handle checkselect by stepX and stepY window units; a new edge may
        // not pass 20 px at left or top or max + 20 at right or bottom, and the box may not shrink
        // below min, 16 units scaled to pixels. On success the view is laid out again, the table
        // rebuilt and the node updated; on failure the node gets its own values back.
        float min = 16 * scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + checkselect + " stepX=" + stepX + " stepY=" + stepY);
        int linWidth = windowNode.getWinWidth();
        int linHeight = windowNode.getWinHeight();
        int linX = windowNode.getStartX();
        int linY = windowNode.getStartY();
        // Example: scaleRatio 2 and stepX 5 move the edge 10 px while the node width changes by 5.
        int tran_stepX = stepX * scaleRatio;
        int tran_stepY = stepY * scaleRatio;
        boolean canchangePosition = true;
        switch (checkselect) {
            case 0:
                //0的处理
                if (!(getLeft() + tran_stepX < 20 || getTop() + tran_stepY < 20 || getLeft() + tran_stepX + min > getRight() || getTop() + tran_stepY + min > getBottom())) {
                    // Top-left handle moves both the left and top edges, so the width and height
                    // shrink by the step while the start point moves with it.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    // layout() updates the view bounds right away, so getWidth and getHeight
                    // already give the new size when initPositions runs below.
                    layout(getLeft() + tran_stepX, getTop() + tran_stepY, getRight(), getBottom());
                    linWidth -= stepX;
                    linHeight -= stepY;
                    linX += stepX;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 1:
                //1的处理
                if (!(getRight() + tran_stepX < 20 || getTop() + tran_stepY < 20 || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min || getTop() + tran_stepY + min > getBottom())) {
                    // Top-right moves the right and top edges: width grows with stepX, height
                    // shrinks as the top moves down.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    layout(getLeft(), getTop() + tran_stepY, getRight() + tran_stepX, getBottom());
                    linWidth += stepX;
                    linHeight -= stepY;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 2:
                //2的处理
                if (!(getLeft() + tran_stepX < 20 || getBottom() + tran_stepY > (maxBottom + 20) || getLeft() + tran_stepX + min > getRight() || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom-left moves the left and bottom edges: start x moves with the left
                    // edge, height grows with stepY.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft() + tran_stepX, getTop(), getRight(), getBottom() + tran_stepY);
                    linWidth -= stepX;
                    linHeight += stepY;
                    linX += stepX;
                } else {
                    canchangePosition = false;
                }

                break;
            case 3:
                //3的处理
                if (!(getRight() + tran_stepX < 20 || getBottom() + tran_stepY > (maxBottom + 20) || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom-right moves only the right and bottom edges, so the start point stays
                    // and only width and height change.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft(), getTop(), getRight() + tran_stepX, getBottom() + tran_stepY);
                    linWidth += stepX;
                    linHeight += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 4:
                //4的处理
                if (!(tran_stepY == 0 || getTop() + tran_stepY < 20 || getTop() + tran_stepY + min > getBottom())) {
                    // Edge handles reject a zero step on their axis and return false, unlike the
                    // corner handles.
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    layout(getLeft(), getTop() + tran_stepY, getRight(), getBottom());
                    linHeight -= stepY;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 5:
                //5的处理
                if (!(tran_stepY == 0 || getBottom() + tran_stepY > (maxBottom + 20) || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom edge: only height changes; the start point stays.
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + tran_stepY);
                    linHeight += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 6:
                //6的处理
                if (!(tran_stepX == 0 || getLeft() + tran_stepX < 20 || getLeft() + tran_stepX + min > getRight())) {
                    // Left edge: width shrinks as start x moves right.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    layout(getLeft() + tran_stepX, getTop(), getRight(), getBottom());
                    linWidth -= stepX;
                    linX += stepX;
                } else {
                    canchangePosition = false;
                }
                break;
            case 7:
                //7的处理
                if (!(tran_stepX == 0 || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min)) {
                    // Right edge: only width changes.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    layout(getLeft(), getTop(), getRight() + tran_stepX, getBottom());
                    linWidth += stepX;
                } else {
                    canchangePosition = false;
                }
                break;
            // Index 8 (inner area), -1 or any other value is not a resize handle and returns
            // false.
            default:
                canchangePosition = false;
                break;
        }
        if (canchangePosition) {
            // Rebuilds every handle, including the middle ones the cases above do not move, from
            // the new size.
            initPositions(getWidth(), getHeight());
        }
        // Written in every case; on rejection these are the node's unchanged values.
        windowNode.setWinWidth(linWidth);
        windowNode.setWinHeight(linHeight);
        windowNode.setStartX(linX);
        windowNode.setStartY(linY);
        return canchangePosition;
    }

    @Override
    public void changePosition(int offsetX, int offsetY, int maxRight, int maxBottom) {

        // Moves the view by the offsets times scaleRatio with no bounds or overlap test and shifts
        // the node start by the same window units, clamped at 0: startX 2 with offsetX -5 becomes
        // 0.
        layout(this.getLeft() + offsetX * scaleRatio, this.getTop() + offsetY * scaleRatio, this.getRight() + offsetX * scaleRatio, this.getBottom() + offsetY * scaleRatio);
        int linX = windowNode.getStartX();
        int linY = windowNode.getStartY();
        linX += offsetX;
        linY += offsetY;
        linX = linX < 0 ? 0 : linX;
        linY = linY < 0 ? 0 : linY;
        windowNode.setStartX(linX);
        windowNode.setStartY(linY);
    }

    @Override
    public boolean changePosition(int offsetX, int offsetY, int maxRight, int maxBottom,
                                  LongSparseArray<Pair<BoundsChangeView, ItemNode>> longSparseArray, int offsetXTemp) {
        // Same move as the four-argument version, but first checks the shifted rectangle against
        // every other window and returns false, changing nothing, if any of them overlaps it.
        int tran_offsetX = offsetX * scaleRatio;
        int tran_offsetY = offsetY * scaleRatio;
        if (hasCovered(getLeft() + tran_offsetX, getTop() + tran_offsetY, getWidth(), getHeight(), longSparseArray, offsetXTemp)) {
            return false;
        }
        layout(this.getLeft() + tran_offsetX, this.getTop() + tran_offsetY, this.getRight() + tran_offsetX, this.getBottom() + tran_offsetY);
        int linX = windowNode.getStartX();
        int linY = windowNode.getStartY();
        linX += offsetX;
        linY += offsetY;
        linX = linX < 0 ? 0 : linX;
        linY = linY < 0 ? 0 : linY;
        windowNode.setStartX(linX);
        windowNode.setStartY(linY);
        return true;
    }

    private boolean hasCovered(int x, int y, int w, int h, LongSparseArray<Pair<BoundsChangeView, ItemNode>> longSparseArray, int offsetXTemp) {
        // Reports whether the given rectangle overlaps any view in the array other than this
        // window; offsetXTemp is added to x before each test.
        for (int i = 0; i < longSparseArray.size(); i++) {
            // The array is keyed by window id, so this skips the entry of the window being moved.
            if (longSparseArray.keyAt(i) == windowNode.getId()) {
                continue;
            }
            Pair<BoundsChangeView, ItemNode> pair = longSparseArray.valueAt(i);
            // Each other view tests the rectangle against its own current bounds, using the strict
            // isOverlap rule.
            if (pair.first.isOverlap(x + offsetXTemp, y, w, h)) {
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean changgeFourCoodinatePositionEx(int checkselect, int stepX, int stepY, int maxRight, int maxBottom, LongSparseArray<Pair<BoundsChangeView, ItemNode>> longSparseArray, int offsetXTemp) {
        // Same resize rules as the other changgeFourCoodinatePositionEx, plus a test that the
        // proposed rectangle overlaps no other window; an overlap rejects the step with the same
        // result as a bounds failure.
        float min = 16 * scaleRatio;
        Log.e(".changeFourPositionEx", "point=" + checkselect + " stepX=" + stepX + " stepY=" + stepY);
        int linWidth = windowNode.getWinWidth();
        int linHeight = windowNode.getWinHeight();
        int linX = windowNode.getStartX();
        int linY = windowNode.getStartY();
        int tran_stepX = stepX * scaleRatio;
        int tran_stepY = stepY * scaleRatio;
        boolean canchangePosition = true;
        switch (checkselect) {
            case 0:
                //0的处理
                if (!hasCovered(getLeft() + tran_stepX, getTop() + tran_stepY, getWidth() - tran_stepX, getHeight() - tran_stepY, longSparseArray, offsetXTemp) && !(getLeft() + tran_stepX < 20 || getTop() + tran_stepY < 20 || getLeft() + tran_stepX + min > getRight() || getTop() + tran_stepY + min > getBottom())) {
                    // The proposed rectangle for the top-left handle starts at the moved corner
                    // and loses the step from width and height, matching the layout call below.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    layout(getLeft() + tran_stepX, getTop() + tran_stepY, getRight(), getBottom());
                    linWidth -= stepX;
                    linHeight -= stepY;
                    linX += stepX;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 1:
                //1的处理
                if (!hasCovered(getLeft(), getTop() + tran_stepY, getWidth() + tran_stepX, getHeight() - tran_stepY, longSparseArray, offsetXTemp) && !(getRight() + tran_stepX < 20 || getTop() + tran_stepY < 20 || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min || getTop() + tran_stepY + min > getBottom())) {
                    // Top-right: the proposed rectangle keeps the left edge, grows by stepX and
                    // loses the top step from its height.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    layout(getLeft(), getTop() + tran_stepY, getRight() + tran_stepX, getBottom());
                    linWidth += stepX;
                    linHeight -= stepY;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 2:
                //2的处理
                if (!hasCovered(getLeft() + tran_stepX, getTop(), getWidth() - tran_stepX, getHeight() + tran_stepY, longSparseArray, offsetXTemp) && !(getLeft() + tran_stepX < 20 || getBottom() + tran_stepY > (maxBottom + 20) || getLeft() + tran_stepX + min > getRight() || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom-left: the left edge moves and the height grows by the bottom step.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft() + tran_stepX, getTop(), getRight(), getBottom() + tran_stepY);
                    linWidth -= stepX;
                    linHeight += stepY;
                    linX += stepX;
                } else {
                    canchangePosition = false;
                }

                break;
            case 3:
                //3的处理
                if (!hasCovered(getLeft(), getTop(), getWidth() + tran_stepX, getHeight() + tran_stepY, longSparseArray, offsetXTemp) && !(getRight() + tran_stepX < 20 || getBottom() + tran_stepY > (maxBottom + 20) || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom-right: only width and height of the proposed rectangle change.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft(), getTop(), getRight() + tran_stepX, getBottom() + tran_stepY);
                    linWidth += stepX;
                    linHeight += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 4:
                //4的处理
                if (!hasCovered(getLeft(), getTop() + tran_stepY, getWidth(), getHeight() - tran_stepY, longSparseArray, offsetXTemp) && !(tran_stepY == 0 || getTop() + tran_stepY < 20 || getTop() + tran_stepY + min > getBottom())) {
                    // Top edge: the proposed rectangle starts lower or higher and its height
                    // changes by the opposite amount.
                    four_corner_coordinate_positions[2][1] -= tran_stepY;
                    four_corner_coordinate_positions[3][1] -= tran_stepY;
                    layout(getLeft(), getTop() + tran_stepY, getRight(), getBottom());
                    linHeight -= stepY;
                    linY += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 5:
                //5的处理
                if (!hasCovered(getLeft(), getTop(), getWidth(), getHeight() + tran_stepY, longSparseArray, offsetXTemp) && !(tran_stepY == 0 || getBottom() + tran_stepY > (maxBottom + 20) || getBottom() + tran_stepY < getTop() + min)) {
                    // Bottom edge: only the height of the proposed rectangle changes.
                    four_corner_coordinate_positions[2][1] += tran_stepY;
                    four_corner_coordinate_positions[3][1] += tran_stepY;
                    layout(getLeft(), getTop(), getRight(), getBottom() + tran_stepY);
                    linHeight += stepY;
                } else {
                    canchangePosition = false;
                }
                break;
            case 6:
                //6的处理
                if (!hasCovered(getLeft() + tran_stepX, getTop(), getWidth() - tran_stepX, getHeight(), longSparseArray, offsetXTemp) && !(tran_stepX == 0 || getLeft() + tran_stepX < 20 || getLeft() + tran_stepX + min > getRight())) {
                    // Left edge: the proposed rectangle starts at the moved left and its width
                    // changes by the opposite amount.
                    four_corner_coordinate_positions[1][0] -= tran_stepX;
                    four_corner_coordinate_positions[3][0] -= tran_stepX;
                    layout(getLeft() + tran_stepX, getTop(), getRight(), getBottom());
                    linWidth -= stepX;
                    linX += stepX;
                } else {
                    canchangePosition = false;
                }
                break;
            case 7:
                //7的处理
                if (!hasCovered(getLeft(), getTop(), getWidth() + tran_stepX, getHeight(), longSparseArray, offsetXTemp) && !(tran_stepX == 0 || getRight() + tran_stepX > (maxRight + 20) || getRight() + tran_stepX < getLeft() + min)) {
                    // Right edge: only the width of the proposed rectangle changes.
                    four_corner_coordinate_positions[1][0] += tran_stepX;
                    four_corner_coordinate_positions[3][0] += tran_stepX;
                    layout(getLeft(), getTop(), getRight() + tran_stepX, getBottom());
                    linWidth += stepX;
                } else {
                    canchangePosition = false;
                }
                break;
            default:
                canchangePosition = false;
                break;
        }
        if (canchangePosition) {
            // As in the other resize method, the table is rebuilt from the size set by layout().
            initPositions(getWidth(), getHeight());
        }
        // Written on success and failure alike; a rejected step writes back the node's own values.
        windowNode.setWinWidth(linWidth);
        windowNode.setWinHeight(linHeight);
        windowNode.setStartX(linX);
        windowNode.setStartY(linY);
        return canchangePosition;
    }
}
