/*
 * Robolectric tests of the remote-control keys of RemoteForSpanishActivity against the card set up
 * by ControlTestBase. Before each test the card gets a playbill declaring three programs, and
 * every brightness entry is set to 30. openRemote() opens the activity and waits until it shows
 * those reads and the screen-on icon. Clock sync, brightness steps, screen on/off and program
 * stepping are private methods, each run once directly and once after useRelay() with a user name
 * and password. Each key press is checked against the card's recorded state, its play list or the
 * toast shown.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31 to 38: the remote's keys. */
@RunWith(RobolectricTestRunner.class)
public class RemoteForSpanishActivityTest extends ControlTestBase {

    /** The card holds three programs (playbill.lpp: "LL", version, count, width, height). */
    @Before
    public void threePrograms() throws Exception {
        // Count 3 is at offset 4, and width 128 and height 64 follow as little-endian pairs, with
        // zeros padding the record to 16 bytes.
        Files.write(card.file("playbill.lpp").toPath(), new byte[]{'L', 'L', 0, 1, 3, 0, (byte) 128, 0, 64, 0, 0, 0, 0, 0, 0, 0});
        // Every entry starts at 30, the value openRemote() waits to see.
        Arrays.fill(card.brightness, 30);
    }

    private static String text(RemoteForSpanishActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(RemoteForSpanishActivity activity) {
        // Gives the resource id the on/off image's drawable was created from, so the icons can be
        // compared by id.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_on_off_remote)).getDrawable()).getCreatedFromResId();
    }

    /** Opened, with its three start-up reads shown. */
    private RemoteForSpanishActivity openRemote() {
        RemoteForSpanishActivity activity = open(R.id.tv_remote_mbc, RemoteForSpanishActivity.class);
        // The three reads arrive after the activity opens, so all three conditions are polled
        // together.
        waitFor("the start-up reads", () -> "3".equals(text(activity, R.id.tv_programCount_remote))
                && "30".equals(text(activity, R.id.tv_funcCount_remote)) && icon(activity) == R.drawable.ic_on);
        return activity;
    }

    private void setCardClock(int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // The card's clock then runs ahead of the phone by the gap between now and the same moment
        // in the given year.
        card.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
    }

    private void syncsClock() {
        setCardClock(2031);
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_timing_remote);
        waitForToast(activity, R.string.set_success);
        // After the sync the card must be within 5 seconds of the phone.
        assertTrue(Math.abs(card.clockOffset) < 5000);
    }

    @Test
    public void syncsTheClockToThePhone() {
        syncsClock();
    }

    @Test
    public void syncsTheClockThroughTheRelay() {
        useRelay("ops", "s3cret");
        syncsClock();
    }

    @Test
    public void stepsBrightnessBetweenItsEnds() {
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_plus_remote);
        // One step up from 30 sets entry 23 to 31; the next step is refused with the
        // highest-brightness toast, so 31 is the top.
        waitFor("brightness 31", () -> card.brightness[23] == 31);
        waitFor("31 shown", () -> "31".equals(text(activity, R.id.tv_funcCount_remote)));
        // Cleared so the later check for command 0x46 only sees what follows.
        card.received.clear();
        click(activity, R.id.btn_plus_remote);
        assertEquals(activity.getString(R.string.tisIsHighestBrightness), toast());
        // After switching to sound, plus only changes the label to volume and sends no 0x46.
        click(activity, R.id.btn_sound_remote);
        click(activity, R.id.btn_plus_remote);
        assertEquals(activity.getString(R.string.volume), text(activity, R.id.tv_functionName_remote));
        assertNull(card.last(0x46));
        // Setting entry 0 to 1 and pressing the brightness key makes 1 appear, so the key reads
        // the brightness again.
        card.brightness[0] = 1;
        click(activity, R.id.btn_bright_remote);
        waitFor("brightness read again", () -> "1".equals(text(activity, R.id.tv_funcCount_remote)));
        click(activity, R.id.btn_minus_remote);
        // From 1, minus reaches 0 at entry 23, and one more press gives the lowest-brightness
        // toast.
        waitFor("brightness 0", () -> card.brightness[23] == 0);
        click(activity, R.id.btn_minus_remote);
        assertEquals(activity.getString(R.string.tisIsLowestBrightness), toast());
        click(activity, R.id.btn_brightUp_remote);
        // The brightUp key writes 1 to entry 5.
        waitFor("brightness 1", () -> card.brightness[5] == 1);
    }

    @Test
    public void stepsBrightnessThroughTheRelay() {
        useRelay("ops", "s3cret");
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_plus_remote);
        waitFor("31 shown", () -> "31".equals(text(activity, R.id.tv_funcCount_remote)));
        assertEquals(31, card.brightness[23]);
    }

    private void togglesScreen() {
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.iv_on_off_remote);
        waitFor("the screen off", () -> !card.screenOn);
        // settle() lets the icon update before it is compared.
        settle();
        assertEquals(R.drawable.ic_off, icon(activity));
        click(activity, R.id.iv_on_off_remote);
        waitFor("the screen on", () -> card.screenOn);
        settle();
        assertEquals(R.drawable.ic_on, icon(activity));
    }

    @Test
    public void togglesTheScreen() {
        togglesScreen();
    }

    @Test
    public void togglesTheScreenThroughTheRelay() {
        useRelay("ops", "s3cret");
        togglesScreen();
    }

    @Test
    public void playsATypedProgramNow() {
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_play_remote);
        // With no digits the play key gives programFormatWrong; 5 exceeds the three programs and 0
        // is refused, and none of these sends 0x7B.
        assertEquals(activity.getString(R.string.programFormatWrong), toast());
        click(activity, R.id.btn_key5_remote);
        click(activity, R.id.btn_play_remote);
        assertEquals(activity.getString(R.string.program_beyond_max), toast());
        click(activity, R.id.btn_key0_remote);
        click(activity, R.id.btn_play_remote);
        assertEquals(activity.getString(R.string.program_might_not_be_zero), toast());
        assertNull(card.last(0x7B));
        click(activity, R.id.btn_key2_remote);
        click(activity, R.id.btn_play_remote);
        waitForToast(activity, R.string.successful);
        // Playing 2 puts [2] in the play list without saving it and shows 2 as the chosen number.
        assertEquals(Arrays.asList(2), card.playList);
        assertFalse(card.playListSaved);
        assertEquals("2", text(activity, R.id.tv_numOnDemand_remote));
    }

    @Test
    public void buildsSavesAndLeavesAPlayList() {
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_save_remote);
        assertEquals(activity.getString(R.string.programFormatWrong), toast());
        click(activity, R.id.btn_add_remote);
        assertEquals(activity.getString(R.string.PressNumberKey), toast());
        // Keys 1, add, 2, add, del, 3, add leave "  1  3  ", because del removes the 2 just added.
        for (int key : new int[]{R.id.btn_key1_remote, R.id.btn_add_remote, R.id.btn_key2_remote, R.id.btn_add_remote,
                R.id.btn_del_remote, R.id.btn_key3_remote, R.id.btn_add_remote}) {
            click(activity, key);
        }
        assertEquals("  1  3  ", text(activity, R.id.tv_text));
        click(activity, R.id.btn_save_remote);
        waitForToast(activity, R.string.successful);
        // Saving sends [1, 3] as a saved list and starts program 1.
        assertEquals(Arrays.asList(1, 3), card.playList);
        assertTrue(card.playListSaved);
        assertEquals(1, card.playing);

        // Esc empties the card's list, resets the shown list to two spaces and sets playing to 0.
        click(activity, R.id.btn_esc_remote);
        waitFor("select-play left", () -> card.playList.isEmpty());
        assertEquals("  ", text(activity, R.id.tv_text));
        assertEquals(0, card.playing);
    }

    private void stepsPrograms() {
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_next_remote);
        // With three programs on the card, next steps from 1 to 2 to 3 and then gives
        // isLastProgram; prev walks back to 1 and then gives IsSmallestProgramNo.
        waitFor("program 2", () -> card.playing == 2);
        click(activity, R.id.btn_next_remote);
        waitFor("program 3", () -> card.playing == 3);
        click(activity, R.id.btn_next_remote);
        waitForToast(activity, R.string.isLastProgram);
        click(activity, R.id.btn_prev_remote);
        waitFor("program 2 again", () -> card.playing == 2);
        click(activity, R.id.btn_prev_remote);
        waitFor("program 1", () -> card.playing == 1);
        click(activity, R.id.btn_prev_remote);
        waitForToast(activity, R.string.IsSmallestProgramNo);
    }

    @Test
    public void stepsToTheNextAndPreviousProgram() {
        stepsPrograms();
    }

    @Test
    public void stepsProgramsWithTheCountReadThroughTheRelay() {
        useRelay("ops", "s3cret");
        stepsPrograms();
    }

    @Test
    public void showsTheHelpPictureOfTheLanguage() {
        // With language "cn" saved, the help dialog must show remote_help_zh.
        PreferenceUtil.commitString(com.solnetia.ledcenter3.MyApplication.getInstances(), "language", "cn");
        RemoteForSpanishActivity activity = openRemote();
        click(activity, R.id.btn_help_remote);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView picture = dialog.findViewById(R.id.iv_content_helpTip);
        assertEquals(R.drawable.remote_help_zh, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
