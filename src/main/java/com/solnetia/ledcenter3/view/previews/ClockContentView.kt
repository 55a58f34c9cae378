/*
 * Renders a clock preview: an optional text line, a date string and a time string are drawn
 * through FontLib into a bitmap the size of the window, then shown scaled inside this image view.
 * updateContent starts a background coroutine that runs frameBitmaps under a lock shared by all
 * instances. frameBitmaps gets the strings from setDateAndTime and getTimeZone, then lays them out
 * either as up to three centred rows or as one centred line, depending on the item's branch. Each
 * frame drives FontLib in a fixed order: InitFrame, then SetDispPos and DispString for each
 * string, then SaveFrame into the bitmap. The Main dispatcher then invalidates the view, and
 * onDraw paints the stored frame inset by a corner padding.
 */
package com.solnetia.ledcenter3.view.previews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

import com.google.common.primitives.Bytes
import com.solnetia.cpower8200.FontLib
import com.solnetia.ledcenter3.R
import com.solnetia.ledcenter3.treeview.node.ItemNode
import com.solnetia.ledcenter3.treeview.node.WindowNode
import com.solnetia.ledcenter3.utils.BitmapUtil
import com.solnetia.ledcenter3.utils.DateUtil

import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClockContentView : AppCompatImageView {

    /**
     * Strong reference to the latest scaled frame. A background thread replaces it after each
     * render that succeeds, so it is volatile.
     */
    @Volatile
    private var bmp: Bitmap? = null
    /**
     * onDraw reads this on the main thread while frameBitmaps writes it on a background thread.
     * Volatile makes the new reference visible to onDraw.
     */
    @Volatile
    private var weakReference: WeakReference<Bitmap>? = null
    /**
     * Factor handed to BitmapUtil.getScaledBitmap. The frame is rendered at window size and then
     * scaled by this factor.
     */
    private var scaleRatio = 1f
    /**
     * Inset applied on every side of the destination rect in onDraw.
     */
    private val paddingValue = PreviewBounds.RECT_CORNER_WITH.toInt()

    private var windowNode: WindowNode? = null
    private var itemNode: ItemNode? = null
    /**
     * Index into FontLib.FONT_SETS that picks the charset used to encode strings. It is 0 by
     * default, 1 for a zh_CN locale and 2 for zh_TW, and is set once in the constructor.
     */
    private var fontLib = 0

    /**
     * Constructor used for layout inflation. Both nodes stay null, so frameBitmaps returns at once
     * and nothing is drawn.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, windowNode: WindowNode?, itemNode: ItemNode?, scaleRatio: Float) : super(context) {
        this.windowNode = windowNode
        this.itemNode = itemNode
        this.scaleRatio = scaleRatio
        val locale = resources.configuration.locale
        // The match is a substring test on locale.toString(), so a locale string that extends
        // "zh_CN", for example with a script suffix, still selects index 1.
        if (locale.toString().contains(Locale.SIMPLIFIED_CHINESE.toString())) {
            fontLib = 1
        } else if (locale.toString().contains(Locale.TAIWAN.toString())) {
            fontLib = 2
        }

        setBackgroundColor(resources.getColor(R.color.transparent))
    }

    fun updateContent() {
        // Rendering runs off the main thread and invalidate runs back on Main. Calls are
        // serialized on a shared lock, so overlapping updates do not interleave their FontLib
        // calls, and the last one to run sets weakReference.
        GlobalScope.launch {
            synchronized(frameLock) {
                frameBitmaps()
            }
            withContext(Dispatchers.Main){
                showContentImage()
            }
        }
    }

    /**
     * Only schedules a redraw. onDraw picks up the new frame through weakReference.
     */
    private fun showContentImage() {
        invalidate()
    }

    private fun frameBitmaps() {
        // Without both nodes there is nothing to size or format. The previous frame, if any, is
        // left as it was.
        if (itemNode == null || windowNode == null) {
            return
        }
        // Any exception in formatting, encoding or drawing is printed and swallowed. bmp and
        // weakReference are assigned only after SaveFrame, so a failed render leaves the last good
        // frame in place.
        try {
            val winWidth = windowNode!!.winWidth
            val winHeight = windowNode!!.winHeight
            itemNode!!.windowColor
            // opaque black background
            val winColor = 4278190080L
            val txt = itemNode!!.txtContent
            // Computed before InitFrame. It returns the date and the time in that order, and each
            // is empty when its flags select nothing.
            val dateAndTime = setDateAndTime(itemNode!!)
            FontLib.InitFrame(winWidth, winHeight, winColor)
            val bitmap = Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888)

            // Branch 1 stacks the text, date and time as separate rows. Any other value joins them
            // into one line.
            if (itemNode!!.branch.toInt() == 1) {
                // Counts only the non-empty rows. Empty rows are skipped below, so the spacing is
                // spread over the rows actually drawn.
                val rows = ((if (txt != null && txt.isNotEmpty()) 1 else 0)
                        + (if (dateAndTime[0].isNotEmpty()) 1 else 0)
                        + if (dateAndTime[1].isNotEmpty()) 1 else 0)
                // Makes equal gaps above, between and below the rows. Example: winHeight 64,
                // txtSize 16 and three rows give (64-48)/4 = 4, so the rows start at y 4, 24 and
                // 44. If the rows don't fit, the gap is 0 and the rows stack from the top.
                val spaceV: Int = if (itemNode!!.txtSize * rows < winHeight) {
                    (winHeight - itemNode!!.txtSize * rows) / (rows + 1)
                } else {
                    0
                }
                // Bottom edge of the last drawn row. It stays 0 when the text row is skipped, so
                // the date row then starts at spaceV.
                var nextStart = 0

                // 写文本
                if (txt != null && txt.isNotEmpty()) {
                    val y = 0 + spaceV
                    // The same padded byte array feeds both the width measurement and the drawing,
                    // so the centring matches what is drawn.
                    var textBytes: ByteArray? = txt.toByteArray(Charset.forName(FontLib.FONT_SETS[fontLib]!!))
                    textBytes = Bytes.concat(textBytes, byteArrayOf(0, 0))
                    val textWidth = FontLib.GetStringWidth(textBytes, -1, conversFontSize(itemNode!!.txtSize).toByte())
                    // Centres horizontally. A textWidth of 40 in a 64-wide window gives x 12. Text
                    // as wide as the window or wider starts at x 0.
                    val x = if (textWidth < winWidth) (winWidth - textWidth) / 2 else 0
                    FontLib.SetDispPos(x, y)
                    FontLib.DispString(textBytes, conversFontSize(itemNode!!.txtSize).toByte(), itemNode!!.txtColor.toLong())
                    nextStart = y + itemNode!!.txtSize
                }
                // 写日期
                if (dateAndTime[0].isNotEmpty()) {
                    // Same step as the text row: the gap plus the bottom of the previous row.
                    val y = spaceV + nextStart
                    var textBytes: ByteArray? = dateAndTime[0].toByteArray(Charset.forName(FontLib.FONT_SETS[fontLib]!!))
                    textBytes = Bytes.concat(textBytes, byteArrayOf(0, 0))
                    val textWidth = FontLib.GetStringWidth(textBytes, -1, conversFontSize(itemNode!!.txtSize).toByte())
                    val x = if (textWidth < winWidth) (winWidth - textWidth) / 2 else 0
                    FontLib.SetDispPos(x, y)
                    FontLib.DispString(textBytes, conversFontSize(itemNode!!.txtSize).toByte(), itemNode!!.txtColor.toLong())
                    nextStart = y + itemNode!!.txtSize
                }
                // 写时间
                if (dateAndTime[1].isNotEmpty()) {
                    // This is the last row, so nextStart is not advanced afterwards.
                    val y = spaceV + nextStart
                    var textBytes: ByteArray? = dateAndTime[1].toByteArray(Charset.forName(FontLib.FONT_SETS[fontLib]!!))
                    textBytes = Bytes.concat(textBytes, byteArrayOf(0, 0))
                    val textWidth = FontLib.GetStringWidth(textBytes, -1, conversFontSize(itemNode!!.txtSize).toByte())
                    val x = if (textWidth < winWidth) (winWidth - textWidth) / 2 else 0
                    FontLib.SetDispPos(x, y)
                    FontLib.DispString(textBytes, conversFontSize(itemNode!!.txtSize).toByte(), itemNode!!.txtColor.toLong())
                }
            } else {

                // Joins the text, date and time. A single space always sits between date and time,
                // even when one of them is empty.
                val textContentAndDateAndTime = "${txt ?: ""}${dateAndTime[0]} ${dateAndTime[1]}"
                // Centres vertically using txtSize. winHeight 32 and txtSize 16 give y 8. A font
                // taller than the window starts at 0.
                val y: Int = if (winHeight > itemNode!!.txtSize) (winHeight - itemNode!!.txtSize) / 2 else 0

                // 写文本、日期和时间
                var textBytes = textContentAndDateAndTime.toByteArray(Charset.forName(FontLib.FONT_SETS[fontLib]!!))
                textBytes = Bytes.concat(textBytes, byteArrayOf(0, 0))
                val textWidth = FontLib.GetStringWidth(textBytes, -1, conversFontSize(itemNode!!.txtSize).toByte())
                val x = if (textWidth < winWidth) (winWidth - textWidth) / 2 else 0
                FontLib.SetDispPos(x, y)
                FontLib.DispString(textBytes, conversFontSize(itemNode!!.txtSize).toByte(), itemNode!!.txtColor.toLong())

            }

            // Must come after every DispString call for this frame, since this is where the drawn
            // frame is written into bitmap.
            FontLib.SaveFrame(bitmap, winColor)
            // Only the scaled frame is kept, held strongly in bmp so onDraw can always find it.
            val scaled = BitmapUtil.getScaledBitmap(bitmap, scaleRatio)
            bmp = scaled
            weakReference = WeakReference(scaled)
            bitmap.recycle()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Draws on top of whatever the superclass draws. No source rect is passed, so the whole frame
     * is stretched into the rect from paddingValue to right and bottom minus paddingValue.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null && weakReference != null) {
            // the frame is also held strongly in bmp, so it stays available here
            val bitmap = weakReference!!.get()
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null,
                        Rect(paddingValue, paddingValue, right - paddingValue, bottom - paddingValue), null)
            }
        }
    }

    /**
     * Builds two SimpleDateFormat patterns from the node's flags and timePattern, then formats the
     * current moment with them. A flag counts as on only when it equals 1. Separators are added
     * only between parts that are both present, so disabled parts leave no stray punctuation.
     */
    private fun setDateAndTime(currentItemNode: ItemNode): Array<String> {
        val date = Date()
        val sb1 = StringBuilder()
        val sb2 = StringBuilder()
        val year = 1 == currentItemNode.year.toInt()
        val month = 1 == currentItemNode.month.toInt()
        val day = 1 == currentItemNode.day.toInt()
        val week = 1 == currentItemNode.week.toInt()

        val twoDigitYear = 1 == currentItemNode.twoDigitYear.toInt()
        currentItemNode.branch
        val timeHms = 1 == currentItemNode.tweentyFour.toInt()

        val h = 1 == currentItemNode.hour.toInt()
        val m = 1 == currentItemNode.min.toInt()
        val s = 1 == currentItemNode.sec.toInt()

        // 日期1
        val yearExt = if (year)
            if (twoDigitYear)
                "yy"
            else
                "yyyy"
        else
            ""

        val monthExt = if (month) "MM" else ""
        val dayExt = if (day) "dd" else ""
        val weekExt = if (week) "EEE" else ""

        // 日期模式
        val timePattern = currentItemNode.timePattern
        // A timePattern outside 0 to 7 matches no branch and leaves the date pattern empty. The
        // date string is then empty and its row is skipped.
        when (timePattern) {
            // With all four date flags and a four-digit year the pattern is EEE,dd/MM/yyyy. With
            // only day and year it is dd/yyyy.
            timePattern_0 -> {
                sb1.append(weekExt)
                        .append(if ("" != weekExt && ("" != yearExt || "" != monthExt || "" != dayExt)) "," else "")

                        .append(dayExt)
                        .append(if ("" != dayExt && "" != monthExt) "/" else "")
                        .append(monthExt)
                        .append(if ("" != yearExt && "" != monthExt) "/" else "")
                        .append(if ("" != yearExt && "" == monthExt && "" != dayExt) "/" else "")
                        .append(yearExt)
            }
            timePattern_1 -> {
                // SimpleDateFormat copies the dot after EEE literally. With all parts on this
                // gives yyyy-MM-dd EEE.
                val weekDotExt = if (week) "EEE." else ""
                sb1.append(yearExt)
                        .append(if ("" != yearExt && "" != monthExt) "-" else "")
                        .append(monthExt)
                        .append(if ("" != dayExt && "" != monthExt) "-" else "")
                        .append(if ("" != yearExt && "" == monthExt && "" != dayExt) "-" else "")
                        .append(dayExt)
                        .append(if ("" != weekDotExt && ("" != yearExt || "" != monthExt || "" != dayExt)) " " else "").append(weekDotExt)
            }
            timePattern_2 -> {
                // Uses full month and weekday names. With all parts on this gives EEEE,dd MMMM
                // yyyy.
                val longMonthExt = if (month) "MMMM" else ""
                val longWeekExt = if (week) "EEEE" else ""
                sb1.append(longWeekExt)
                        .append(if ("" != longWeekExt && ("" != yearExt || "" != longMonthExt || "" != dayExt)) "," else "")
                        .append(dayExt).append(if ("" != dayExt && "" != longMonthExt) " " else "")
                        .append(longMonthExt)
                        .append(if ("" != yearExt && "" != longMonthExt) " " else "").append(if ("" != yearExt && "" == longMonthExt && "" != dayExt) " " else "")
                        .append(yearExt)
            }
            timePattern_3 -> {
                // Uses the abbreviated month. All parts give EEE,MMM dd,yyyy, and without the day
                // it is EEE,MMM,yyyy.
                val shortMonthExt = if (month) "MMM" else ""
                sb1.append(weekExt)
                        .append(if ("" != weekExt && ("" != yearExt || "" != shortMonthExt || "" != dayExt)) "," else "")
                        .append(shortMonthExt)
                        .append(if ("" != dayExt && "" != shortMonthExt) " " else "")
                        .append(dayExt).append(if ("" != dayExt && "" != yearExt) "," else "")
                        .append(if ("" != yearExt && "" != shortMonthExt && "" == dayExt) "," else "")
                        .append(yearExt)
            }
            timePattern_4 -> {
                // The month part carries its own trailing space, so no separator is added after
                // it. All parts give EEEE,MMMM dd,yyyy.
                val longMonthExt = if (month) "MMMM " else ""
                val longWeekExt = if (week) "EEEE" else ""
                sb1.append(longWeekExt)
                        .append(if ("" != longWeekExt && ("" != yearExt || "" != longMonthExt || "" != dayExt)) "," else "")
                        .append(longMonthExt).append(dayExt).append(if ("" != dayExt && "" != yearExt) "," else "")
                        .append(yearExt)
            }
            timePattern_5 -> {
                // Month-first order. All parts give EEE,MM/dd/yyyy, and month with year alone
                // gives MM/yyyy.
                sb1.append(weekExt)
                        .append(if ("" != weekExt && ("" != yearExt || "" != monthExt || "" != dayExt)) "," else "")
                        .append(monthExt).append(if ("" != dayExt && "" != monthExt) "/" else "")
                        .append(dayExt).append(if ("" != dayExt && "" != yearExt) "/" else "")
                        .append(if ("" != yearExt && "" != monthExt && "" == dayExt) "/" else "")
                        .append(yearExt)
            }
            timePattern_6 -> {
                // Same layout as pattern 1 but with slashes: yyyy/MM/dd EEE.
                val weekDotExt = if (week) "EEE." else ""
                sb1.append(yearExt).append(if ("" != yearExt && "" != monthExt) "/" else "")
                        .append(monthExt)
                        .append(if ("" != dayExt && "" != monthExt) "/" else "")
                        .append(if ("" != yearExt && "" == monthExt && "" != dayExt) "/" else "")
                        .append(dayExt)
                        .append(if ("" != weekDotExt && ("" != yearExt || "" != monthExt || "" != dayExt)) " " else "").append(weekDotExt)
            }
            timePattern_7 -> {
                val longWeekExt = if (week) "EEEE" else ""
                // The CJK unit characters are not ASCII letters, so SimpleDateFormat copies them
                // literally. This gives, for example, yyyy年MM月dd日 EEEE under Locale.CHINA.
                sb1.append(if ("" != yearExt) "${yearExt}年" else "")
                        .append(if ("" != monthExt) "${monthExt}月" else "")
                        .append(if ("" != dayExt) "${dayExt}日" else "")
                        .append(if ("" != longWeekExt && ("" != yearExt || "" != monthExt || "" != dayExt)) " " else "").append(longWeekExt)
            }
        }

        // 时间
        val hourExt = if (h) if (timeHms) "HH" else "hh" else ""
        val minExt = if (m) "mm" else ""
        val secExt = if (s) "ss" else ""
        // Pattern 7 also sets isChina = 1 on the node and puts the AM/PM marker first. Other
        // patterns put it last and use Locale.US. Example with hour and minute in 12-hour mode: aa
        // hh:mm versus hh:mm aa. 24-hour mode uses HH with no marker.
        val sdfDate = if (timePattern == timePattern_7) {
            currentItemNode.isChina = 1

            // The marker is left out when no time part is on, so an all-off time gives an empty
            // string and no time row.
            sb2.append(if (("" == secExt && "" == minExt && "" == hourExt) || timeHms) "" else "aa ")
                    .append(hourExt).append(if ("" != minExt && "" != hourExt) ":" else "")
                    .append(minExt).append(if ("" != secExt && "" != minExt) ":" else "")
                    .append(if ("" != secExt && "" == minExt && "" != hourExt) ":" else "")
                    .append(secExt)
            SimpleDateFormat(sb1.toString(), Locale.CHINA)
        } else {
            sb2.append(hourExt).append(if ("" != minExt && "" != hourExt) ":" else "")
                    .append(minExt).append(if ("" != secExt && "" != minExt) ":" else "")
                    .append(if ("" != secExt && "" == minExt && "" != hourExt) ":" else "")
                    .append(secExt).append(if ("" != secExt || "" != minExt || "" != hourExt) if (timeHms) "" else " aa" else "")
            SimpleDateFormat(sb1.toString(), Locale.US)
        }
        // The zone is rebuilt from the device's default zone and the node's timeZone for each
        // formatter, so date and time use the same offset.
        sdfDate.timeZone = getTimeZone(currentItemNode)
        val dateString = sdfDate.format(date)
        val sdfTime = if (timePattern == timePattern_7) SimpleDateFormat(sb2.toString(), Locale.CHINA) else SimpleDateFormat(sb2.toString(), Locale.US)
        sdfTime.timeZone = getTimeZone(currentItemNode)
        val timeString = sdfTime.format(date)

        return arrayOf(dateString, timeString)
    }

    /**
     * Takes the device's offset, such as "+08:00". It goes with the node's timeZone characters to
     * DateUtil, and "GMT" is prefixed. TimeZone.getTimeZone returns GMT for an ID it cannot parse.
     */
    private fun getTimeZone(currentItemNode: ItemNode): TimeZone {
        val xds = DateUtil.getLocalOffset(TimeZone.getDefault()).toCharArray()
        val bds = currentItemNode.timeZone.toCharArray()
        val strGMT = String.format("%s%s", "GMT",
                DateUtil.getAjustTimeZoneValue(xds, bds))
        return TimeZone.getTimeZone(strGMT)
    }

    /**
     * Maps a pixel size to FontLib's font index 0 to 7. Sizes other than the eight listed, such as
     * 20, fall back to 2, the same as 16. Each call site narrows the result to a byte.
     */
    private fun conversFontSize(fontSize: Int): Int {
        var conversFont = 2
        when (fontSize) {
            8 -> conversFont = 0
            12 -> conversFont = 1
            16 -> conversFont = 2
            24 -> conversFont = 3
            32 -> conversFont = 4
            40 -> conversFont = 5
            48 -> conversFont = 6
            56 -> conversFont = 7
            else -> {}
        }
        return conversFont
    }

    companion object {
        /**
         * Shared by every instance, because FontLib is reached through static calls and is used
         * for one frame at a time.
         */
        private val frameLock = Any()
        const val timePattern_0: Short = 0 //周,日/月/年
        const val timePattern_1: Short = 1 //年-月-日 周
        const val timePattern_2: Short = 2 //周,日 月 年
        const val timePattern_3: Short = 3 //周,月 日,年
        /**
         * The Chinese comment repeats pattern 3's, but this pattern uses full names (MMMM and
         * EEEE) where pattern 3 uses MMM and EEE.
         */
        const val timePattern_4: Short = 4 //周,月 日,年
        const val timePattern_5: Short = 5 //周,月/日/年
        const val timePattern_6: Short = 6 //年/月/日 周
        const val timePattern_7: Short = 7 //年月日 星期
    }
}
