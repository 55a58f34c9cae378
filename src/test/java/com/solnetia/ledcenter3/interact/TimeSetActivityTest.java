/*
 * Drives the time-setting screen through the AppDriver helpers and checks it against the inherited
 * `card`, whose clock is held as `clockOffset`, the milliseconds it runs ahead of the phone's
 * clock. `cardClock` and `setCardClock` convert between that offset and calendar fields, so a test
 * can put the card on a chosen date and later read what the screen sent. The scenarios live in
 * `readsClock` and `setsClock`, and each runs twice, once directly and once after `useRelay`, so
 * both paths must produce the same screen text and card state.
 */
package com.solnetia.ledcenter3.interact;

import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 25 and 26: the card's clock. */
@RunWith(RobolectricTestRunner.class)
public class TimeSetActivityTest extends ControlTestBase {

    /**
     * Rebuilds the card's current time as phone time plus offset, so the result keeps advancing
     * with the real clock.
     */
    private Calendar cardClock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + card.clockOffset);
        return c;
    }

    /**
     * Takes a 1-based month, as the screen label shows it, and subtracts one for `Calendar`;
     * seconds become zero, but the millisecond field keeps whatever `getInstance` returned.
     */
    private void setCardClock(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, hour, minute, 0);
        // A target exactly one hour ahead of now gives an offset of +3,600,000.
        card.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    private static String label(TimeSetActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_screenTime_timeSet)).getText().toString();
    }

    private void readsClock() {
        setCardClock(2031, 5, 6, 7, 8);
        TimeSetActivity activity = open(R.id.tv_time_mbc, TimeSetActivity.class);
        // The label pads hour and minute but not month or day; seconds are left out of the check
        // because the card's clock keeps running.
        waitFor("the clock", () -> label(activity).startsWith("2031-5-6 07:08:"));
        setCardClock(2029, 12, 24, 18, 30);
        // The offset was changed after the screen opened, so "2029" can only appear through a
        // fresh read.
        click(activity, R.id.btn_right2_header);
        waitFor("the clock read again", () -> label(activity).startsWith("2029-12-24 18:30:"));
    }

    @Test
    public void readsTheClockOnOpenAndOnRead() {
        readsClock();
    }

    @Test
    public void readsTheClockThroughTheRelay() {
        // Same scenario, now routed through the relay path.
        useRelay("ops", "s3cret");
        readsClock();
    }

    /** Auto off, 2030-01-15 21:45:30 picked, sent; then auto on sends the phone's time. */
    private void setsClock() throws Exception {
        setCardClock(2031, 5, 6, 7, 8);
        TimeSetActivity activity = open(R.id.tv_time_mbc, TimeSetActivity.class);
        // Only the year is awaited here; the full label format is checked by `readsClock`.
        waitFor("the clock", () -> label(activity).startsWith("2031"));
        // Switching auto off lets the date and time fields be picked instead of following the
        // phone.
        click(activity, R.id.sw_auto_timeSet);
        click(activity, R.id.fl_date_timeSet);
        ((DatePicker) activity.findViewById(R.id.dp_timeSet)).updateDate(2030, 0, 15);
        click(activity, R.id.fl_time_timeSet);
        TimePicker time = activity.findViewById(R.id.tp_timeSet);
        time.setHour(21);
        time.setMinute(45);
        // `turn` moves the seconds picker to 30, which is why the time label reads "21:45:30".
        turn(activity.findViewById(R.id.tp_second_timeSet), 30);
        assertEquals("21:45:30", ((TextView) activity.findViewById(R.id.tv_time_timeSet)).getText().toString());
        click(activity, R.id.btn_right_header);
        // The card is read only after the success toast, so the send has completed first.
        waitForToast(activity, R.string.set_success);
        // Seconds are not compared because the card's clock has moved on since the send.
        Calendar c = cardClock();
        assertEquals(2030, c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
        // The weekday travels at index 4 of the last payload with code 0x47, the frame the send
        // produced.
        assertEquals(2, card.last(0x47).payload[4]); // a Tuesday
        click(activity, R.id.btn_right2_header);
        waitFor("the clock read back", () -> label(activity).startsWith("2030-1-15 21:45:"));

        // Switching auto back on and sending again must bring the offset within 5 s of zero, so
        // the card follows the phone.
        click(activity, R.id.sw_auto_timeSet);
        click(activity, R.id.btn_right_header);
        waitFor("the phone's time on the card", () -> Math.abs(card.clockOffset) < 5000);
    }

    @Test
    public void setsAPickedTimeAndThePhonesTime() throws Exception {
        setsClock();
    }

    @Test
    public void setsTheClockThroughTheRelay() throws Exception {
        useRelay("ops", "s3cret");
        setsClock();
    }

    @Test
    public void turningAutoOffReloadsThePhonesDate() {
        // No card clock is set because this test only inspects the pickers and labels.
        TimeSetActivity activity = open(R.id.tv_time_mbc, TimeSetActivity.class);
        click(activity, R.id.sw_auto_timeSet);
        ((DatePicker) activity.findViewById(R.id.dp_timeSet)).updateDate(2030, 0, 15);
        TextView date = activity.findViewById(R.id.tv_date_timeSet);
        // `updateDate` takes a 0-based month, so month 0 is shown as "1".
        assertEquals("2030-1-15", date.getText().toString());
        // Toggling auto on and then off again discards the picked date and reloads today's date
        // from the phone.
        click(activity, R.id.sw_auto_timeSet);
        click(activity, R.id.sw_auto_timeSet);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                date.getText().toString());
        // The seconds picker must offer 0 to 59.
        assertEquals(59, ((NumberPicker) activity.findViewById(R.id.tp_second_timeSet)).getMaxValue());
    }
}
