package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 17: basic screen parameters, scan parameters read and saved, quick set. */
@RunWith(RobolectricTestRunner.class)
public class ScreenParamsTest {
    static final String CARD_ID = "00a0b0c0d0e6";
    /** C-Power5200: six parameter areas, flash at 0xAA000 + area * 0x2000. */
    static final long FLASH_SCAN = 0xAA000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    CardStandIn card;
    ScreenNode screen;

    @Before
    public void startCard() throws Exception {
        card = new CardStandIn(CARD_ID, folder.newFolder("card")).start();
        screen = new ScreenNode("Hall");
        screen.setIpAddress("127.0.0.1");
        screen.setIpPort(CardStandIn.TCP_PORT);
        screen.setMacAddress(CARD_ID);
        screen.setScreenWidth(128);
        screen.setScreenHeight(64);
        screen.setModel("C-Power5200");
        db().insert(screen);
    }

    @After
    public void stopCard() {
        card.close();
    }

    /** From the start (one saved screen opens its program list), bottom menu → parameters. */
    static CommonScreenParamActivity openParams() {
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
        MyApplication.UserMode = 0;
        CommonScreenParamActivity params = openParams();
        click(params, R.id.cl_screenSet_acsp);
        return follow(params, ScreenParamSettingActivity.class);
    }

    static void type(Activity activity, int item, String text) {
        EditText edit = activity.findViewById(item).findViewById(R.id.et_param_screen_item);
        edit.setText(text);
    }

    static void choose(Activity activity, int item, int position) {
        Spinner spinner = activity.findViewById(item).findViewById(R.id.spinner_param_screen_item);
        spinner.setSelection(position);
        idle();
    }

    static Spinner scan(Activity activity, int item) {
        return activity.findViewById(item).findViewById(R.id.spinner_screenParam_item);
    }

    static void waitForToast(Activity activity, int text) {
        String expected = activity.getString(text);
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    ScreenNode saved() {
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
        window.setStartX(32);
        window.setWinWidth(96);
        window.setWinHeight(64);
        db().insert(window);
        CommonScreenParamActivity params = openParams();
        type(params, R.id.siv_name_acsp, "Gate");
        type(params, R.id.siv_ip_acsp, "127.0.0.2");
        type(params, R.id.siv_width_acsp, "96");
        type(params, R.id.siv_height_acsp, "32");
        choose(params, R.id.siv_fontLib_acsp, 2);
        click(params, R.id.tv_edit_params_screenParam);
        assertTrue(params.isFinishing());
        ScreenNode node = saved();
        assertEquals("Gate", node.getScreenName());
        assertEquals("127.0.0.2", node.getIpAddress());
        assertEquals(96, node.getScreenWidth());
        assertEquals(32, node.getScreenHeight());
        assertEquals(2, node.getFontLibraryEncode());
        WindowNode w = db().getWindowNodeDao().load(window.getId());
        assertEquals(0, w.getStartX());
        assertEquals(96, w.getWinWidth());
        assertEquals(32, w.getWinHeight());
    }

    @Test
    public void badSizesAreRefusedAndBackAsksBeforeDiscarding() {
        CommonScreenParamActivity params = openParams();
        type(params, R.id.siv_width_acsp, "0");
        click(params, R.id.tv_edit_params_screenParam);
        assertEquals(params.getString(R.string.wh_not_0), ShadowToast.getTextOfLatestToast());
        assertFalse(params.isFinishing());
        type(params, R.id.siv_width_acsp, "90");
        click(params, R.id.tv_edit_params_screenParam);
        assertEquals(params.getString(R.string.wh_should_be_4_times), ShadowToast.getTextOfLatestToast());
        assertFalse(params.isFinishing());
        type(params, R.id.siv_width_acsp, "64");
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
        assertNotNull(card.last(0x84));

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
        click(setting, R.id.btn_right_header);
        waitForToast(setting, R.string.set_success);
        assertEquals(1, (byte) card.fpga.get(20L));
        assertEquals(0x25, (byte) card.fpga.get(23L));
        assertEquals(3, (byte) card.fpga.get(37L));
        assertEquals(2, (byte) card.fpga.get(47L));
        // the flash header: area, date, FPGA address, valid length, refresh, XOR check from 0x55
        byte check = 0x55;
        for (long a = FLASH_SCAN; a < FLASH_SCAN + 15; a++) check ^= card.flash.get(a);
        assertEquals(check, (byte) card.flash.get(FLASH_SCAN + 15));

        ScreenParamSettingActivity again = openScanParams();
        waitForToast(again, R.string.read_success);
        assertEquals(5, scan(again, R.id.hangSX_screenParam).getSelectedItemPosition());
        assertEquals(2, scan(again, R.id.hangYM_screenParam).getSelectedItemPosition());
        assertEquals("2", scan(again, R.id.fenpinJS_screenParam).getSelectedItem());
    }

    @Test
    public void savingOrQuickSetBeforeAReadAsksToReadFirst() {
        card.close();
        ScreenParamSettingActivity setting = openScanParams();
        waitForToast(setting, R.string.read_fail);
        click(setting, R.id.btn_right_header);
        assertEquals(setting.getString(R.string.readback_first), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(setting, R.id.btn_quickSet_screenParam);
        assertEquals(setting.getString(R.string.readback_first), ShadowToast.getTextOfLatestToast());
    }

    /** Read first, then quick set; returns the preset dialog once it shows. */
    static Dialog openQuickSet(ScreenParamSettingActivity setting) {
        waitForToast(setting, R.string.read_success);
        click(setting, R.id.btn_quickSet_screenParam);
        waitFor("the quick-set dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_extend) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quickSetWritesTheChosenPresetAndLeavesTheSampleWindow() throws Exception {
        ScreenParamSettingActivity setting = openScanParams();
        Dialog quick = openQuickSet(setting);
        assertNotNull(card.last(0x7B)); // the sample GIF window for the preview
        ListView presets = quick.findViewById(R.id.lv_extend);
        assertEquals(1, presets.getAdapter().getCount());
        quick.findViewById(R.id.check_all).performClick();
        quick.findViewById(R.id.check_extend).performClick();
        assertEquals(3, presets.getAdapter().getCount());
        quick.findViewById(R.id.btn_set_quickSet).performClick();
        assertEquals(setting.getString(R.string.select_scan_first), ShadowToast.getTextOfLatestToast());
        presets.performItemClick(null, 0, 0);
        quick.findViewById(R.id.btn_set_quickSet).performClick(); // within 4 s of the last Set: ignored
        Thread.sleep(300);
        assertNull(card.last(0x83));
        Thread.sleep(4000);
        quick.findViewById(R.id.btn_set_quickSet).performClick();
        waitFor("the preview confirm", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quickSetPreview) != null);
        byte[] preset = readAsset("config/QuickSetting/s16.bin");
        for (int i = 0; i < 256; i++) assertEquals(preset[44 + 64 + i], (byte) card.fpga.get(1024L + i)); // gamma R
        assertEquals(2, (byte) card.fpga.get(37L)); // row decoding 0 of the preset
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_quickSetPreview).performClick();
        waitFor("leaving multi-window mode", () -> Arrays.equals(ControlGetProtocol.existMultiWindowMode(), card.last(0x7B).payload));
        assertFalse(quick.isShowing());
    }

    @Test
    public void quickSetOnACardAlreadyInPresetModeEndsItOnClose() {
        card.quickSetSteps = 0;
        ScreenParamSettingActivity setting = openScanParams();
        Dialog quick = openQuickSet(setting);
        assertNull(card.last(0x7B));
        quick.findViewById(R.id.tv_close).performClick();
        waitFor("end of quick set", () -> card.last(0x80).payload.length == 1);
        assertEquals(1, card.last(0x80).payload[0]);
        assertFalse(quick.isShowing());
    }

    static byte[] readAsset(String name) throws Exception {
        try (InputStream in = MyApplication.getInstances().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
