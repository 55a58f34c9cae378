/*
 * Exercises the screen parameter pages end to end against a card object created per test in a
 * temporary folder and reached on 127.0.0.1. The areas covered are basic name, size and font
 * settings with window clamping and cross-layout re-tiling, and reading and writing scan
 * parameters through the card's fpga and flash maps. Quick-set presets, partial display areas
 * saved to a file, and the card's Wi-Fi mode are covered too. Every path starts at MainActivity,
 * goes to the program list and then through the bottom menu, chained by helpers such as
 * openParams, openScanParams, openQuickSet and openWifi. Card replies are awaited by polling
 * toasts, texts or the card's recorded commands with waitFor. Delayed work is driven by advancing
 * the main looper with idleFor.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 17: basic screen parameters, scan parameters read and saved, quick set. */
@RunWith(RobolectricTestRunner.class)
public class ScreenParamsTest {
    @Rule
    public final Activities activities = new Activities();

    /**
     * This is both the card's id and the saved screen's MAC address, which ties the screen to this
     * card.
     */
    static final String CARD_ID = "00a0b0c0d0e6";
    /** C-Power5200: six parameter areas, flash at 0xAA000 + area * 0x2000. */
    static final long FLASH_SCAN = 0xAA000;

    /**
     * Each test gets a fresh folder for the card's files, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    CardStandIn card;
    ScreenNode screen;

    @Before
    public void startCard() throws Exception {
        // start returns the card itself, so the started card is what stopCard later closes.
        card = new CardStandIn(CARD_ID, folder.newFolder("card")).start();
        screen = new ScreenNode("Hall");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress(CARD_ID);
        screen.setScreenWidth(128);
        screen.setScreenHeight(64);
        // This model matches the layout described for FLASH_SCAN, which the flash checks read
        // from.
        screen.setModel("C-Power5200");
        db().insert(screen);
    }

    @After
    public void stopCard() {
        // Running in @After, this closes the card even when a test fails; some tests also close it
        // earlier to force read failures.
        card.close();
    }

    /** From the start (one saved screen opens its program list), bottom menu → parameters. */
    static CommonScreenParamActivity openParams() {
        // With one saved screen, start leads straight to the program list, so the bottom card and
        // its dialog menu are the next steps.
        MainActivity main = start();
        ProgramListMultiActivity programs = follow(main, ProgramListMultiActivity.class);
        click(programs, R.id.card_addBottom_programListMulti);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tv_params_mbc).performClick();
        idle();
        return follow(programs, CommonScreenParamActivity.class);
    }

    /** Normal mode (app_mode 0), then [CSP] → screen parameter settings, which reads on open. */
    static ScreenParamSettingActivity openScanParams() {
        // UserMode is static, so it is set before the activities that read it are started.
        MyApplication.UserMode = 0;
        CommonScreenParamActivity params = openParams();
        click(params, R.id.cl_screenSet_acsp);
        return follow(params, ScreenParamSettingActivity.class);
    }

    static void type(Activity activity, int item, String text) {
        // Each setting row is a container; its EditText has a shared inner id, so one helper
        // serves every row.
        EditText edit = activity.findViewById(item).findViewById(R.id.et_param_screen_item);
        edit.setText(text);
    }

    static void choose(Activity activity, int item, int position) {
        Spinner spinner = activity.findViewById(item).findViewById(R.id.spinner_param_screen_item);
        // idle after setSelection lets the selection listener run before the test goes on.
        spinner.setSelection(position);
        idle();
    }

    static Spinner scan(Activity activity, int item) {
        // Scan spinners use a different inner id from the spinners that choose sets.
        return activity.findViewById(item).findViewById(R.id.spinner_screenParam_item);
    }

    static void waitForToast(Activity activity, int text) {
        String expected = activity.getString(text);
        // This polls until the latest toast text equals the resolved string, because card reads
        // and writes do not finish within the click.
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    ScreenNode saved() {
        // db() is cleared before the load, so the fields come from what the activity stored, not
        // from the ScreenNode this test holds.
        db().clear();
        return db().getScreenNodeDao().load(screen.getId());
    }

    @Test
    public void basicParametersAreSavedAndOverflowingWindowsClamped() {
        ProgramNode program = new ProgramNode("P1");
        program.setScreenId(screen.getId());
        db().insert(program);
        WindowNode window = new WindowNode("W1");
        window.setProgramId(program.getId());
        // On the old 128 x 64 screen the window spans x 32 to 128. After resizing to 96 x 32 it no
        // longer fits, so it is expected to move to x 0, keep width 96 and shrink to height 32.
        window.setStartX(32);
        window.setWinWidth(96);
        window.setWinHeight(64);
        db().insert(window);
        CommonScreenParamActivity params = openParams();
        type(params, R.id.siv_name_acsp, "Gate");
        type(params, R.id.siv_width_acsp, "96");
        type(params, R.id.siv_height_acsp, "32");
        choose(params, R.id.siv_fontLib_acsp, 2);
        click(params, R.id.tv_edit_params_screenParam);
        assertTrue(params.isFinishing());
        ScreenNode node = saved();
        assertEquals("Gate", node.getScreenName());
        assertEquals(96, node.getScreenWidth());
        assertEquals(32, node.getScreenHeight());
        // Font spinner position 2 is expected to be stored as encode value 2.
        assertEquals(2, node.getFontLibraryEncode());
        WindowNode w = db().getWindowNodeDao().load(window.getId());
        assertEquals(0, w.getStartX());
        assertEquals(96, w.getWinWidth());
        assertEquals(32, w.getWinHeight());
    }

    @Test
    public void crossScreenSizeReTilesTheWindowsOfItsLayout() {
        // Type 2 marks a cross screen, whose size is picked from sizeCross rather than typed, so
        // the width row is hidden.
        screen.setType(2);
        screen.setScreenWidth(32);
        screen.setScreenHeight(32);
        screen.setSizeModel("32 x 32");
        db().update(screen);
        ProgramNode program = new ProgramNode("P1");
        program.setScreenId(screen.getId());
        program.setWindowLayoutPattern(2);
        db().insert(program);
        // The windows start with default positions; the save must lay them out again from the
        // layout pattern.
        WindowNode[] windows = new WindowNode[3];
        for (int i = 0; i < 3; i++) {
            windows[i] = new WindowNode("W" + i);
            windows[i].setProgramId(program.getId());
            db().insert(windows[i]);
        }
        CommonScreenParamActivity params = openParams();
        assertEquals(View.GONE, params.findViewById(R.id.siv_width_acsp).getVisibility());
        choose(params, R.id.siv_sizeCross_acsp, 2);
        click(params, R.id.tv_edit_params_screenParam);
        ScreenNode node = saved();
        assertEquals("48 x 48", node.getSizeModel());
        assertEquals(48, node.getScreenWidth());
        // For 48 x 48 each strip is 16 wide. Window 0 is the top square at (16,0), window 1 the
        // full-width middle band at (0,16) 48x16, and window 2 the bottom square at (16,32).
        int[][] expected = {{16, 0, 16, 16}, {0, 16, 48, 16}, {16, 32, 16, 16}};
        for (int i = 0; i < 3; i++) {
            WindowNode w = db().getWindowNodeDao().load(windows[i].getId());
            assertArrayEquals(expected[i], new int[]{w.getStartX(), w.getStartY(), w.getWinWidth(), w.getWinHeight()});
        }
    }

    @Test
    public void badSizesAreRefusedAndBackAsksBeforeDiscarding() {
        CommonScreenParamActivity params = openParams();
        // Width 0 is refused with wh_not_0, and the activity stays open.
        type(params, R.id.siv_width_acsp, "0");
        click(params, R.id.tv_edit_params_screenParam);
        assertEquals(params.getString(R.string.wh_not_0), ShadowToast.getTextOfLatestToast());
        assertFalse(params.isFinishing());
        // 90 is not divisible by 4, so it gets the should-be-4-times message instead.
        type(params, R.id.siv_width_acsp, "90");
        click(params, R.id.tv_edit_params_screenParam);
        assertEquals(params.getString(R.string.wh_should_be_4_times), ShadowToast.getTextOfLatestToast());
        assertFalse(params.isFinishing());
        type(params, R.id.siv_width_acsp, "64");
        // Back with the unsaved 64 asks first. The negative button leaves without saving, so the
        // stored width is still 128.
        params.onBackPressed();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(params.isFinishing());
        assertEquals(128, saved().getScreenWidth());
    }

    @Test
    public void scanParametersAreReadIntoTheSpinners() {
        // Unset bytes stay 0. Each byte goes into card.fpga at the address equal to its index, 0
        // to 47.
        byte[] scans = new byte[48];
        scans[18] = 3 << 3; // blanking position 1
        scans[20] = 1;
        scans[23] = (byte) 0x93; // row order 3, decoder 138, row blanking on
        scans[27] = 5; // chip position 3
        scans[35] = 0x07; // shift position 2
        scans[37] = 2;
        scans[47] = 0x11; // frequency division -1
        for (int i = 0; i < scans.length; i++) card.fpga.put((long) i, scans[i]);
        ScreenParamSettingActivity setting = openScanParams();
        waitForToast(setting, R.string.read_success);
        assertEquals(1, scan(setting, R.id.xiaoyinCD_screenParam).getSelectedItemPosition());
        assertEquals(1, scan(setting, R.id.OEjixing_screenParam).getSelectedItemPosition());
        assertEquals(3, scan(setting, R.id.hangSX_screenParam).getSelectedItemPosition());
        assertEquals(1, scan(setting, R.id.hangYM_screenParam).getSelectedItemPosition());
        assertEquals(1, scan(setting, R.id.hangXH_screenParam).getSelectedItemPosition());
        assertEquals(3, scan(setting, R.id.xinpianXH_screenParam).getSelectedItemPosition());
        assertEquals(2, scan(setting, R.id.yiweiSZ_screenParam).getSelectedItemPosition());
        assertEquals(2, scan(setting, R.id.shuaxinMS_screenParam).getSelectedItemPosition());
        assertEquals("-1", scan(setting, R.id.fenpinJS_screenParam).getSelectedItem());
        // The card must have recorded a 0x84 command during the read on open.
        assertNotNull(card.last(0x84));

        // With the card closed, the read-back button must now report read_fail.
        card.close();
        click(setting, R.id.btn_readBack_screenParam);
        waitForToast(setting, R.string.read_fail);
    }

    @Test
    public void scanParametersAreSavedToFlashAndFpgaAndReadBack() {
        ScreenParamSettingActivity setting = openScanParams();
        waitForToast(setting, R.string.read_success);
        scan(setting, R.id.OEjixing_screenParam).setSelection(1);
        scan(setting, R.id.hangSX_screenParam).setSelection(5);
        scan(setting, R.id.hangYM_screenParam).setSelection(2);
        scan(setting, R.id.hangXH_screenParam).setSelection(0);
        scan(setting, R.id.shuaxinMS_screenParam).setSelection(3);
        scan(setting, R.id.fenpinJS_screenParam).setSelection(3);
        // The header's right button saves. Success is awaited before the card's fpga bytes are
        // checked.
        click(setting, R.id.btn_right_header);
        waitForToast(setting, R.string.set_success);
        assertEquals(1, (byte) card.fpga.get(20L));
        assertEquals(0x25, (byte) card.fpga.get(23L));
        assertEquals(3, (byte) card.fpga.get(37L));
        assertEquals(2, (byte) card.fpga.get(47L));
        // the flash header: area, date, FPGA address, valid length, refresh, XOR check from 0x55
        byte check = 0x55;
        // card.flash maps addresses to bytes. The loop covers offsets 0 to 14, so the check byte
        // sits at offset 15.
        for (long a = FLASH_SCAN; a < FLASH_SCAN + 15; a++) check ^= card.flash.get(a);
        assertEquals(check, (byte) card.flash.get(FLASH_SCAN + 15));

        // A fresh page reads the values just written, so the chosen positions come back from the
        // card itself.
        ScreenParamSettingActivity again = openScanParams();
        waitForToast(again, R.string.read_success);
        assertEquals(5, scan(again, R.id.hangSX_screenParam).getSelectedItemPosition());
        assertEquals(2, scan(again, R.id.hangYM_screenParam).getSelectedItemPosition());
        assertEquals("2", scan(again, R.id.fenpinJS_screenParam).getSelectedItem());
    }

    @Test
    public void savingOrQuickSetBeforeAReadAsksToReadFirst() {
        // The card is closed before the page opens, so its read on open fails.
        card.close();
        ScreenParamSettingActivity setting = openScanParams();
        waitForToast(setting, R.string.read_fail);
        click(setting, R.id.btn_right_header);
        assertEquals(setting.getString(R.string.readback_first), ShadowToast.getTextOfLatestToast());
        // The reset clears the first toast, so the second assert can only pass on a new toast from
        // quick set.
        ShadowToast.reset();
        click(setting, R.id.btn_quickSet_screenParam);
        assertEquals(setting.getString(R.string.readback_first), ShadowToast.getTextOfLatestToast());
    }

    static ShowPartAreaActivity openAreas() {
        CommonScreenParamActivity params = openParams();
        // Special option 2 has to be chosen first; it shows show_area_set, and only then does the
        // area row open the page.
        choose(params, R.id.siv_special_acsp, 2);
        assertEquals(params.getString(R.string.show_area_set), ShadowToast.getTextOfLatestToast());
        click(params, R.id.cl_show_area_Set_acsp);
        return follow(params, ShowPartAreaActivity.class);
    }

    static void row(TableLayout table, int index, String... xywh) {
        // The row at index gets x, y, width and height in that order, so four strings are needed.
        View row = table.getChildAt(index);
        int[] ids = {R.id.et_x_row_showPartArea, R.id.et_y_row_showPartArea, R.id.et_width_row_showPartArea,
                R.id.et_height_row_showPartArea};
        for (int i = 0; i < 4; i++) ((EditText) row.findViewById(ids[i])).setText(xywh[i]);
    }

    @Test
    public void partialDisplayAreasAreWrittenToTheScreensFileAndPrefilledNextTime() throws Exception {
        CommonScreenParamActivity plain = openParams();
        // Without the special option the area row only shows a hint and opens nothing.
        click(plain, R.id.cl_show_area_Set_acsp);
        assertEquals(plain.getString(R.string.select_hint_show_area), ShadowToast.getTextOfLatestToast());
        assertFalse(plain.isFinishing());

        ShowPartAreaActivity areas = openAreas();
        TableLayout table = areas.findViewById(R.id.table_show_part_area);
        // Deleting the only row still leaves one row behind.
        click(areas, R.id.btn_delete_showPartArea); // the last row stays
        assertEquals(1, table.getChildCount());
        row(table, 0, "8", "4", "32", "16");
        click(areas, R.id.btn_add_showPartArea);
        // The empty y is expected to be saved as 0, as in "64,0,16,8" below.
        row(table, 1, "64", "", "16", "8");
        // A third row is added and removed again, so only two rows are saved.
        click(areas, R.id.btn_add_showPartArea);
        click(areas, R.id.btn_delete_showPartArea);
        click(areas, R.id.btn_right_header);
        assertTrue(areas.isFinishing());
        File file = new File(ShowPartAreaActivity.showPartAreaPath + screen.getId() + "/showPartArea.txt");
        // The file holds "p:" followed by x,y,w,h for each row, each ending in ";", under a folder
        // named by the screen id.
        assertEquals("p:8,4,32,16;64,0,16,8;", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Saving also adds a program with no screen id; its first window spans the full 128 width
        // and holds a DexColorfulTxt item.
        ProgramNode overlay = db().getProgramNodeDao().queryBuilder().where(ProgramNodeDao.Properties.ScreenId.isNull()).unique();
        WindowNode full = overlay.getWindowNodes().get(0);
        assertEquals(128, full.getWinWidth());
        assertEquals(ItemNode.ItemType.DexColorfulTxt, full.getItemNodes().get(0).getItemType());

        // Reopening fills the table from the saved file: two rows, the second starting at x 64.
        TableLayout again = openAreas().findViewById(R.id.table_show_part_area);
        assertEquals(2, again.getChildCount());
        assertEquals("64", ((EditText) again.getChildAt(1).findViewById(R.id.et_x_row_showPartArea)).getText().toString());
    }

    /** Read first, then quick set; returns the preset dialog once it shows. */
    static Dialog openQuickSet(ScreenParamSettingActivity setting) {
        // Quick set is refused until a read has succeeded, so the read on open is awaited first.
        waitForToast(setting, R.string.read_success);
        click(setting, R.id.btn_quickSet_screenParam);
        // The dialog is found by its preset list, since other dialogs may show first.
        waitFor("the quick-set dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_extend) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quickSetWritesTheChosenPresetAndLeavesTheSampleWindow() throws Exception {
        ScreenParamSettingActivity setting = openScanParams();
        Dialog quick = openQuickSet(setting);
        assertNotNull(card.last(0x7B)); // the sample GIF window for the preview
        ListView presets = quick.findViewById(R.id.lv_extend);
        // At first one preset is listed; ticking check_all and check_extend brings it to three.
        assertEquals(1, presets.getAdapter().getCount());
        quick.findViewById(R.id.check_all).performClick();
        quick.findViewById(R.id.check_extend).performClick();
        assertEquals(3, presets.getAdapter().getCount());
        // Set with no preset chosen only shows select_scan_first, but it still counts as the last
        // Set for the 4 s rule below.
        quick.findViewById(R.id.btn_set_quickSet).performClick();
        assertEquals(setting.getString(R.string.select_scan_first), ShadowToast.getTextOfLatestToast());
        presets.performItemClick(null, 0, 0);
        quick.findViewById(R.id.btn_set_quickSet).performClick(); // within 4 s of the last Set: ignored
        // After 300 ms no 0x83 command has reached the card, so the second Set was ignored.
        Thread.sleep(300);
        assertNull(card.last(0x83));
        // This waits 4 s of real time, which clears the window so the next Set goes through.
        Thread.sleep(4000);
        quick.findViewById(R.id.btn_set_quickSet).performClick();
        waitFor("the preview confirm", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quickSetPreview) != null);
        byte[] preset = readAsset("config/QuickSetting/s16.bin");
        // The 256 bytes from offset 44 + 64 of the s16.bin asset must appear at fpga addresses
        // 1024 to 1279.
        for (int i = 0; i < 256; i++) assertEquals(preset[44 + 64 + i], (byte) card.fpga.get(1024L + i)); // gamma R
        assertEquals(2, (byte) card.fpga.get(37L)); // row decoding 0 of the preset
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quickSetPreview).performClick();
        // Confirming the preview must end with the card's latest 0x7B payload equal to
        // existMultiWindowMode(), and the quick-set dialog must close.
        waitFor("leaving multi-window mode", () -> Arrays.equals(ControlGetProtocol.existMultiWindowMode(), card.last(0x7B).payload));
        assertFalse(quick.isShowing());
    }

    @Test
    public void quickSetOnACardAlreadyInPresetModeEndsItOnClose() {
        // With quickSetSteps at 0 the card is taken to be already in preset mode, so no 0x7B
        // sample window is sent on open.
        card.quickSetSteps = 0;
        ScreenParamSettingActivity setting = openScanParams();
        Dialog quick = openQuickSet(setting);
        assertNull(card.last(0x7B));
        quick.findViewById(R.id.tv_close).performClick();
        // Closing the dialog must send 0x80 with a one-byte payload of 1.
        waitFor("end of quick set", () -> card.last(0x80).payload.length == 1);
        assertEquals(1, card.last(0x80).payload[0]);
        assertFalse(quick.isShowing());
    }

    static WifiParamActivity openWifi() {
        CommonScreenParamActivity params = openParams();
        click(params, R.id.cl_wifiSet_acsp);
        return follow(params, WifiParamActivity.class);
    }

    static void waitForState(WifiParamActivity wifi, String state) {
        TextView shown = wifi.findViewById(R.id.tv_wifiState_wifiSet);
        // This polls the state label, which changes only after the card answers.
        waitFor("Wi-Fi state " + state, () -> state.equals(shown.getText().toString()));
    }

    static String connected(Activity activity, int mode) {
        // It builds the expected label, for example connect_done followed by connect_ap in
        // parentheses.
        return activity.getString(R.string.connect_done) + "(" + activity.getString(mode) + ")";
    }

    static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Header right writes the settings (mode 0 AP, 1 router); the card keeps them; then the phone joins. */
    void writeWifi(WifiParamActivity wifi, int mode, String ssid, String password) {
        // The ssid and password arguments are the values the card should store. The callers pass
        // them with the spaces of the typed text removed.
        click(wifi, R.id.btn_right_header);
        waitFor("the card's new Wi-Fi settings",
                () -> card.wifiMode == mode && password.equals(mode == 0 ? card.apPassword : card.staPassword));
        assertEquals(ssid, mode == 0 ? card.apSsid : card.staSsid);
        phoneJoinsAfterTheCardResets(wifi, ssid, mode == 0 ? R.string.connect_ap : R.string.connect_router);
    }

    /**
     * 6.5 s after the write the app has the phone join ssid; the phone's Wi-Fi reports it joined, the app says
     * so and 1 s later reads the card again, which shows the mode.
     */
    static void phoneJoinsAfterTheCardResets(WifiParamActivity wifi, String ssid, int mode) {
        // This advances 6.5 s of main-looper time so the delayed join runs. The app must then have
        // configured the ssid, in the quoted form Android uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        WifiManager manager = (WifiManager) MyApplication.getInstances().getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"" + ssid + "\"", manager.getConfiguredNetworks().get(0).SSID);
        // The test itself fakes the phone's Wi-Fi joining, as a CONNECTED network-state broadcast
        // whose extra info is the quoted ssid.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        info.setExtraInfo("\"" + ssid + "\"");
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        MyApplication.getInstances().sendBroadcast(intent);
        idle();
        assertEquals(wifi.getString(R.string.set_ok_and_connected), ShadowToast.getTextOfLatestToast());
        // One more second lets the app read the card again, and the state label then shows the new
        // mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForState(wifi, connected(wifi, mode));
    }

    @Test
    public void cardWifiIsReadOnOpenAndOnRefresh() {
        WifiParamActivity wifi = openWifi();
        // By default the card is in AP mode, and opening the page reads it with a 0x92 command
        // whose payload is compared here.
        waitForState(wifi, connected(wifi, R.string.connect_ap));
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0}, card.last(0x92).payload);
        card.wifiMode = 1;
        // The second header button reads again, so the changed wifiMode shows up as the router
        // state.
        click(wifi, R.id.btn_right2_header);
        waitForState(wifi, connected(wifi, R.string.connect_router));
        card.close();
        click(wifi, R.id.btn_right2_header);
        waitForToast(wifi, R.string.connect_fail);
        waitForState(wifi, wifi.getString(R.string.not_connect));
    }

    @Test
    public void cardBecomesAnAccessPointAndThePhoneJoinsIt() {
        card.wifiMode = 1;
        WifiParamActivity wifi = openWifi();
        waitForState(wifi, connected(wifi, R.string.connect_router));
        click(wifi, R.id.rb_ap_wifiSet);
        // A blank name is refused with the card-ssid message before anything is sent.
        text(wifi, R.id.et_apName_wifiSet, " ");
        text(wifi, R.id.et_apPW_wifiSet, "12345678");
        click(wifi, R.id.btn_right_header);
        assertEquals(wifi.getString(R.string.assert_not_null_wifi_ssid_card), ShadowToast.getTextOfLatestToast());
        text(wifi, R.id.et_apName_wifiSet, "LED Café");
        // A 7-character password is refused as shorter than 8.
        text(wifi, R.id.et_apPW_wifiSet, "1234567");
        click(wifi, R.id.btn_right_header);
        assertEquals(wifi.getString(R.string.assert_not_less8_wifi_password), ShadowToast.getTextOfLatestToast());
        // The latest 0x92 payload still starts with 2, as the read's did, so neither refused write
        // reached the card.
        assertEquals(2, card.last(0x92).payload[0]); // only the read reached the card
        text(wifi, R.id.et_apPW_wifiSet, "hall 2024");
        // "LED Café" and "hall 2024" are expected on the card without their spaces.
        writeWifi(wifi, 0, "LEDCafé", "hall2024");
    }

    @Test
    public void cardJoinsARouter() {
        WifiParamActivity wifi = openWifi();
        waitForState(wifi, connected(wifi, R.string.connect_ap));
        click(wifi, R.id.rb_sta_wifiSet);
        // A password with no router name is refused with the router-ssid message.
        text(wifi, R.id.et_routerPW_wifiSet, "büro-pass");
        click(wifi, R.id.btn_right_header);
        assertEquals(wifi.getString(R.string.assert_not_null_wifi_ssid_router), ShadowToast.getTextOfLatestToast());
        text(wifi, R.id.et_routerName_wifiSet, "Büro");
        writeWifi(wifi, 1, "Büro", "büro-pass");
        // written again, and this time no Wi-Fi broadcast comes: 5 s after the join starts it has failed
        int sent = card.received.size();
        click(wifi, R.id.btn_right_header);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the second write", () -> card.received.size() > sent);
        settle();
        // With no broadcast, advancing 6.5 s to start the join plus 5 s more gives the failure
        // toast, and the loading dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500 + 5000));
        assertEquals(wifi.getString(R.string.failed_conect_manul), ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }

    @Test
    public void nearbyNetworkIsPickedFromTheScanList() {
        WifiManager manager = (WifiManager) MyApplication.getInstances().getSystemService(Context.WIFI_SERVICE);
        // Two scan results are set on the Wi-Fi manager before the page opens, so the list shows
        // exactly these two.
        shadowOf(manager).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", 0, 2412),
                ShadowScanResult.newInstance("Workshop", "00:11:22:33:44:66", "", 0, 2437)));
        WifiParamActivity wifi = openWifi();
        click(wifi, R.id.rb_sta_wifiSet);
        text(wifi, R.id.et_routerName_wifiSet, "Typed");
        click(wifi, R.id.ib_searchWifi_wifiSet);
        WifiListActivity list = follow(wifi, WifiListActivity.class);
        RecyclerView networks = list.findViewById(R.id.rv_wifiList);
        assertEquals(2, networks.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.refresh_wifiList)).isRefreshing());
        // Back gives RESULT_CANCELED, and no result is handed to the Wi-Fi page.
        list.onBackPressed(); // back: no result, the typed name stays
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        click(wifi, R.id.ib_searchWifi_wifiSet);
        list = follow(wifi, WifiListActivity.class);
        networks = list.findViewById(R.id.rv_wifiList);
        // Measuring and laying out the list creates its view holders, so position 1 can be
        // clicked.
        networks.measure(0, 0);
        networks.layout(0, 0, 480, 800);
        networks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        // The list's result is delivered to the Wi-Fi page by hand, with the intent that started
        // the list, which puts "Workshop" into the router name field.
        shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        assertEquals("Workshop", ((EditText) wifi.findViewById(R.id.et_routerName_wifiSet)).getText().toString());
    }

    static byte[] readAsset(String name) throws Exception {
        // The whole asset is read in 4096-byte chunks until read returns no bytes, and
        // try-with-resources closes the stream.
        try (InputStream in = MyApplication.getInstances().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
