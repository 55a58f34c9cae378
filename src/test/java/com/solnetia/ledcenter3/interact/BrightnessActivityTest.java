/*
 * Robolectric tests for BrightnessActivity reading and writing the card's 24-hour brightness
 * schedule, both straight to the card and through the relay that useRelay sets up in
 * ControlTestBase. Each flow is written once as a private method and run by two tests, one per
 * route. The card's brightness array is indexed by hour, and cell reads the text the activity
 * shows for an hour.
 */
package com.solnetia.ledcenter3.interact;

import android.widget.SeekBar;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 23 and 24: the 24-hour brightness schedule. */
@RunWith(RobolectricTestRunner.class)
public class BrightnessActivityTest extends ControlTestBase {

    private static String cell(BrightnessActivity activity, int hour) {
        // textValues holds one TextView per hour, read in order from hour 0.
        return activity.textValues.get(hour).getText().toString();
    }

    private void readsSchedule() {
        // Hour 2 is set to 7 and hour 20 to 32. The activity shows 32 as "A", and an hour left
        // alone (hour 0) reads back as "31".
        card.brightness[2] = 7;
        card.brightness[20] = 32;
        BrightnessActivity activity = open(R.id.tv_brightness_mbc, BrightnessActivity.class);
        waitFor("the schedule", () -> "7".equals(cell(activity, 2)));
        assertEquals("A", cell(activity, 20));
        assertEquals("31", cell(activity, 0));
        // Changing the card after the first read and pressing the second right header button must
        // load the new value 9.
        card.brightness[2] = 9;
        click(activity, R.id.btn_right2_header);
        waitFor("the schedule read again", () -> "9".equals(cell(activity, 2)));
    }

    @Test
    public void readsTheScheduleOnOpenAndOnRead() {
        readsSchedule();
    }

    @Test
    public void readsTheScheduleThroughTheRelay() {
        useRelay("ops", "s3cret");
        readsSchedule();
        // On the relay route, the last 0x46 request the card received has newFraming false.
        assertFalse(card.last(0x46).newFraming);
    }

    private void setsSchedule() {
        BrightnessActivity activity = open(R.id.tv_brightness_mbc, BrightnessActivity.class);
        waitFor("the schedule", () -> "31".equals(cell(activity, 0)));
        SeekBar bar = activity.findViewById(R.id.seekBar_brightness);
        TextView period = activity.findViewById(R.id.tv_period_brightness);
        // Tapping one hour selects it alone, shown as the period "3 - 4". The bar is set to 10 and
        // plus moves it to 11.
        activity.textValues.get(3).performClick();
        assertEquals("3 - 4", period.getText().toString());
        bar.setProgress(10);
        click(activity, R.id.ib_plus_brightness);
        // Tapping 3 again and then 8 and 6 selects hours 6 to 8, shown as "6 - 9". Hour 9 is
        // outside the range and keeps 31.
        activity.textValues.get(3).performClick();
        activity.textValues.get(8).performClick();
        activity.textValues.get(6).performClick();
        assertEquals("6 - 9", period.getText().toString());
        bar.setProgress(32);
        // Plus at 32 leaves the bar at 32, so 32 is the highest step.
        click(activity, R.id.ib_plus_brightness);
        assertEquals(32, bar.getProgress());
        click(activity, R.id.btn_right_header);
        waitForToast(activity, R.string.set_success);
        assertEquals(11, card.brightness[3]);
        assertEquals(32, card.brightness[6]);
        assertEquals(32, card.brightness[8]);
        assertEquals(31, card.brightness[9]);
        click(activity, R.id.btn_right2_header);
        waitFor("the schedule read back", () -> "11".equals(cell(activity, 3)));
        // Hour 7 lies inside the 6 to 8 range, so it also reads back as 32, shown "A".
        assertEquals("A", cell(activity, 7));
    }

    @Test
    public void setsOneHourAndARangeAndReadsThemBack() {
        setsSchedule();
    }

    @Test
    public void setsTheScheduleThroughTheRelay() {
        useRelay("ops", "s3cret");
        setsSchedule();
    }

    @Test
    public void stepsStopAtTheEndsAndAnUnreachableCardIsReported() {
        BrightnessActivity activity = open(R.id.tv_brightness_mbc, BrightnessActivity.class);
        waitFor("the schedule", () -> "31".equals(cell(activity, 0)));
        SeekBar bar = activity.findViewById(R.id.seekBar_brightness);
        bar.setProgress(1);
        // From 1, the first minus reaches 0 and the second is ignored; hour 12's cell follows the
        // bar to 0.
        click(activity, R.id.ib_reduce_brightness);
        click(activity, R.id.ib_reduce_brightness);
        assertEquals(0, bar.getProgress());
        assertEquals("0", cell(activity, 12));
        // With the card closed, a read must fail with the connect_fail toast instead of hanging.
        card.close();
        click(activity, R.id.btn_right2_header);
        waitForToast(activity, R.string.connect_fail);
    }
}
