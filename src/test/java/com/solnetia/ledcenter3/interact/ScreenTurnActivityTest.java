/*
 * Exercises the screen power switch and the timed on/off schedule page against the card from
 * ControlTestBase, running each flow once directly and once after useRelay with a user and
 * password. Each flow first sets card.screenOn or card.timer, opens the page from
 * tv_screenSwitch_mbc and waits until the page shows that state. In these tests btn_right2_header
 * reads the card again, while btn_right_header sends the page's settings and ends with the
 * set_success toast. card.timer holds four values in the order on-hour, on-minute, off-hour,
 * off-minute.
 */
package com.solnetia.ledcenter3.interact;

import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;

/** Jobs 27 to 29: power state now, and the timed on/off schedule. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTurnActivityTest extends ControlTestBase {

    private static boolean checked(ScreenTurnActivity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    private static String text(ScreenTurnActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void readsState() {
        card.screenOn = false;
        // The four values 7, 30, 23, 15 should show as "07 : 30" for on and "23 : 15" for off.
        System.arraycopy(new int[]{7, 30, 23, 15}, 0, card.timer, 0, 4);
        ScreenTurnActivity activity = open(R.id.tv_screenSwitch_mbc, ScreenTurnActivity.class);
        waitFor("the schedule", () -> checked(activity, R.id.sw_enable_screenTurn));
        assertFalse(checked(activity, R.id.sw_instant_screenTurn));
        assertEquals("07 : 30", text(activity, R.id.tv_timeOn_screenTurn));
        assertEquals("23 : 15", text(activity, R.id.tv_timeOff_screenTurn));
        // a card with no schedule: the switch goes off and the defaults come back
        Arrays.fill(card.timer, 0xFF);
        card.screenOn = true;
        click(activity, R.id.btn_right2_header);
        waitFor("no schedule", () -> !checked(activity, R.id.sw_enable_screenTurn));
        assertTrue(checked(activity, R.id.sw_instant_screenTurn));
        // With no stored times, turning the schedule on fills in 08 : 00 and 22 : 00.
        click(activity, R.id.sw_enable_screenTurn);
        assertEquals("08 : 00", text(activity, R.id.tv_timeOn_screenTurn));
        assertEquals("22 : 00", text(activity, R.id.tv_timeOff_screenTurn));
    }

    @Test
    public void readsPowerStateAndSchedule() {
        readsState();
    }

    @Test
    public void readsPowerStateAndScheduleThroughTheRelay() {
        useRelay("ops", "s3cret");
        readsState();
    }

    private void togglesScreen() {
        ScreenTurnActivity activity = open(R.id.tv_screenSwitch_mbc, ScreenTurnActivity.class);
        // Waiting for the 0x45 command as well as the checked switch makes sure the first read has
        // finished before the toggle, so its late answer cannot flip the switch back.
        waitFor("the state", () -> checked(activity, R.id.sw_instant_screenTurn) && card.last(0x45) != null);
        click(activity, R.id.sw_instant_screenTurn);
        waitFor("the screen off", () -> !card.screenOn);
        // The card changes before the page has handled its reply, so settle lets that reply land
        // before the switch is checked.
        settle();
        assertFalse(checked(activity, R.id.sw_instant_screenTurn));
        click(activity, R.id.sw_instant_screenTurn);
        waitFor("the screen on", () -> card.screenOn);
        settle();
        assertTrue(checked(activity, R.id.sw_instant_screenTurn));
    }

    @Test
    public void turnsTheScreenOffAndOn() {
        togglesScreen();
    }

    @Test
    public void turnsTheScreenOffAndOnThroughTheRelay() {
        useRelay("ops", "s3cret");
        togglesScreen();
    }

    private void setsSchedule() throws Exception {
        // Waiting for "09 : 00" confirms the first read is done, so it cannot overwrite the picks
        // made below.
        System.arraycopy(new int[]{9, 0, 17, 0}, 0, card.timer, 0, 4);
        ScreenTurnActivity activity = open(R.id.tv_screenSwitch_mbc, ScreenTurnActivity.class);
        waitFor("the schedule read", () -> "09 : 00".equals(text(activity, R.id.tv_timeOn_screenTurn)));
        // Tapping a time frame shows its hour and minute pickers, which turn then moves to the
        // given values.
        click(activity, R.id.fl_timeOn_screenTurn);
        turn(activity.findViewById(R.id.picker_hour_on_sTurn), 6);
        turn(activity.findViewById(R.id.picker_min_on_sTurn), 45);
        click(activity, R.id.fl_timeOff_screenTurn);
        turn(activity.findViewById(R.id.picker_hour_off_sTurn), 20);
        turn(activity.findViewById(R.id.picker_min_off_sTurn), 5);
        assertEquals("06 : 45", text(activity, R.id.tv_timeOn_screenTurn));
        // The hour pickers run to 23, a 24-hour range.
        assertEquals(23, ((NumberPicker) activity.findViewById(R.id.picker_hour_off_sTurn)).getMaxValue());
        click(activity, R.id.btn_right_header);
        waitForToast(activity, R.string.set_success);
        // The picks reach the card in slot order: 6:45 on, 20:05 off.
        assertArrayEquals(new int[]{6, 45, 20, 5}, card.timer);
        // The switch is turned off only on the page; re-reading brings it back on because the card
        // still holds the schedule sent above.
        click(activity, R.id.sw_enable_screenTurn);
        click(activity, R.id.btn_right2_header);
        waitFor("the schedule read back", () -> checked(activity, R.id.sw_enable_screenTurn));
        assertEquals("06 : 45", text(activity, R.id.tv_timeOn_screenTurn));
        assertEquals("20 : 05", text(activity, R.id.tv_timeOff_screenTurn));
        // Sending with the switch off clears the card's schedule to 0xFF in all four slots.
        click(activity, R.id.sw_enable_screenTurn);
        click(activity, R.id.btn_right_header);
        waitFor("the schedule off", () -> card.timer[0] == 0xFF);
        assertArrayEquals(new int[]{0xFF, 0xFF, 0xFF, 0xFF}, card.timer);
    }

    @Test
    public void setsAndClearsTheSchedule() throws Exception {
        setsSchedule();
    }

    @Test
    public void setsAndClearsTheScheduleThroughTheRelay() throws Exception {
        useRelay("ops", "s3cret");
        setsSchedule();
    }
}
