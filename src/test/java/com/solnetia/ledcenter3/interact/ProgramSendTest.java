/*
 * Robolectric tests of sending chosen programs from the program list to a card, either directly or
 * through a relay. setUp starts a card through CardRule and saves screen "Hall" bound to it. It
 * also saves three one-window 128x64 programs, Text, Clock and Colorful, at indices 0 to 2.
 * chooseAndSend() opens the send window from the header, clears all ticks, ticks the given rows
 * and confirms. The tests then wait for the card to record command 0xFE and parse the playbill.lpp
 * and .lpb files it holds, reading little-endian numbers with u16() and u32(). The relay test
 * switches MyApplication.NetworkMode to 0 and stores a login; tearDown resets the mode to 1 and
 * closes the relay.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnetia.ledcenter3.AppDriver.Activities;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.AppDriver;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ProgramFile;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;
import com.solnetia.standin.RelayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 45: send the selected programs to the screen, on the LAN and through the relay (4G). */
@RunWith(RobolectricTestRunner.class)
public class ProgramSendTest {
    @Rule
    public final Activities activities = new Activities();

    @Rule
    public AppDriver.CardRule cards = new AppDriver.CardRule();
    private CardStandIn card;
    private RelayStandIn relay;
    private ScreenNode screen;
    private ProgramNode text, clock, colorful;

    @Before
    public void setUp() throws Exception {
        card = cards.start();
        screen = savedScreen("Hall", card.id);
        ItemNode t = new ItemNode(ItemNode.ItemType.Text);
        t.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;\">Hello</mySpan></p>");
        // The returned nodes are kept because their ids name the .lpb files checked later.
        text = program("Text", 0, t);
        ItemNode c = new ItemNode(ItemNode.ItemType.Clock);
        c.setTxtContent("北京");
        c.setTimeZone("+08:00");
        clock = program("Clock", 1, c);
        ItemNode ct = new ItemNode(ItemNode.ItemType.ColorfulTxt);
        ct.setColorFont((short) 1);
        ct.setTxtContent("<p><mySpan style=\"font-size:64px;color:#FF0000;\">Hi</mySpan></p>");
        colorful = program("Colorful", 2, ct);
    }

    @After
    public void tearDown() {
        // NetworkMode is a static field, so the 0 set by the relay test would otherwise carry into
        // later tests.
        MyApplication.NetworkMode = 1;
        // The relay is only created in the relay test, so it is null elsewhere.
        if (relay != null) relay.close();
    }

    private ProgramNode program(String name, int index, ItemNode item) {
        ProgramNode p = new ProgramNode(name);
        p.setIndex(index);
        p.setScreenId(screen.getId());
        // Inserted before its window so the id exists to set as the window's program id; the
        // window spans the full 128x64 with its end x and y set too.
        db().insert(p);
        WindowNode w = new WindowNode("w");
        w.setWinWidth(128);
        w.setWinHeight(64);
        w.setEndX(128);
        w.setEndY(64);
        w.setProgramId(p.getId());
        db().insert(w);
        item.setWindowId(w.getId());
        db().insert(item);
        return p;
    }

    /** The program list, the send window opened from the header, and only the given rows ticked. */
    private View chooseAndSend(ProgramListMultiActivity list, int... rows) {
        click(list, R.id.btn_right_header);
        PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView();
        // Clearing first means only the rows passed in are ticked, whatever the window preselects;
        // with no rows, OK is pressed with nothing chosen.
        window.findViewById(R.id.btn_none_selectPro).performClick();
        ListView lv = window.findViewById(R.id.list_selectPro);
        for (int row : rows) lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        window.findViewById(R.id.btn_ok_selectPro).performClick();
        idle();
        return window;
    }

    private static int u16(byte[] b, int at) {
        // Little-endian: the bytes 0x80, 0x00 read as 128.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static int u32(byte[] b, int at) {
        // Two u16 halves, low half first, so four bytes form a little-endian 32-bit value.
        return u16(b, at) | u16(b, at + 2) << 16;
    }

    /** Checks an .lpb header and its tables; returns the slot types in order. */
    private static int[] lpb(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        assertEquals("LP", new String(b, 0, 2, "ASCII"));
        // The high byte of the u16 at offset 2 is expected to be 1.
        assertEquals(1, u16(b, 2) >> 8);
        int lines = u16(b, 4), media = u16(b, 6);
        assertEquals(0xFF, b[8] & 0xFF); // no static background
        // The u32 at 16 is the 48-byte header length.
        assertEquals(48, u32(b, 16));
        int slots = u32(b, 20), mediaAt = u32(b, 24), data = u32(b, 28);
        // Slots are 16 bytes each and follow the header; two lines, for example, would end the
        // slot table at 48 + 32 = 80.
        assertEquals(48 + lines * 16, slots);
        // Media entries are 8 bytes each, and the data area starts right after them.
        assertEquals(data, mediaAt + media * 8);
        assertEquals(128, u16(b, 40));
        assertEquals(64, u16(b, 42));
        int total = data;
        int[] types = new int[media];
        for (int i = 0; i < media; i++) {
            int at = mediaAt + i * 8;
            // Each media entry holds a 24-bit length at +0 and a 24-bit offset from the data start
            // at +4; the data must run on with no gap, so each offset equals the lengths summed so
            // far.
            int len = u16(b, at) | (b[at + 2] & 0xFF) << 16;
            assertEquals(total - data, u16(b, at + 4) | (b[at + 6] & 0xFF) << 16);
            total += len;
            // The first byte of slot i is its type, and its u16 at +2 must point at media i, so
            // the types come out in media order.
            types[i] = b[slots + i * 16] & 0xFF;
            assertEquals(i, u16(b, slots + i * 16 + 2)); // slot i shows media i
        }
        // The data must end exactly at the end of the file.
        assertEquals(b.length, total);
        return types;
    }

    @Test
    public void sendTheSelectedProgramsToTheCard() throws Exception {
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        // Rows 1 and 2 are "Clock" and "Colorful"; "Text" is left out.
        chooseAndSend(list, 1, 2);
        waitFor("restart", () -> card.last(0xFE) != null);
        idle();
        assertNotNull(card.last(0x2C));
        byte[] pb = Files.readAllBytes(card.file("playbill.lpp").toPath());
        assertEquals("LL", new String(pb, 0, 2, "ASCII"));
        // The playbill lists two programs at 128x64, each name in a 12-byte field from offset 16
        // and 16 bytes apart, padded so trim() is needed.
        assertEquals(2, u16(pb, 4));
        assertEquals(128, u16(pb, 6));
        assertEquals(64, u16(pb, 8));
        assertEquals(clock.getId() + ".lpb", new String(pb, 16, 12, "ASCII").trim());
        assertEquals(colorful.getId() + ".lpb", new String(pb, 32, 12, "ASCII").trim());
        // Only the playbill and the two .lpb files may be on the card.
        assertEquals(3, card.storage.list().length);
        assertArrayEquals(new int[]{5}, lpb(card.file(clock.getId() + ".lpb")));
        // The clock program yields one slot of type 5, and the colourful text two slots of types 7
        // and 1.
        assertArrayEquals(new int[]{7, 1}, lpb(card.file(colorful.getId() + ".lpb")));
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.cb_progress_alertProgress);
        assertEquals("100%", progress.getContentDescription());
        // The local .lpb folder for this screen's node id must be gone after sending.
        assertFalse(new File(ProgramFile.LpbPath + screen.getNodeId()).exists());
    }

    @Test
    public void repliesInSeveralSegmentsAreReadWhole() throws Exception {
        // The card sends each reply in pieces; the upload must still produce a complete .lpb.
        card.splitReplies = true;
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        chooseAndSend(list, 1);
        waitFor("restart", () -> card.last(0xFE) != null);
        assertArrayEquals(new int[]{5}, lpb(card.file(clock.getId() + ".lpb")));
    }

    @Test
    public void sendThroughTheRelayIn4gMode() throws Exception {
        relay = new RelayStandIn(RelayStandIn.PORT).addUser("ann", "secret").addCard(card, "shop");
        MyApplication.NetworkMode = 0;
        // The user and password added to the relay are saved under the MY_DATA preferences for the
        // app to log in with.
        android.content.SharedPreferences sp = MyApplication.getInstances().getSharedPreferences(
                MyApplication.getInstances().getString(R.string.MY_DATA), 0);
        sp.edit().putString(MyApplication.getInstances().getString(R.string.userName), "ann")
                .putString(MyApplication.getInstances().getString(R.string.userPassword), "secret").commit();
        card.failOnce.add(0xE0); // the first upload request is refused: the file is asked for again
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        chooseAndSend(list, 1); // the relay answers each pack after half a second: a small program
        waitFor("restart", () -> card.last(0xFE) != null);
        assertArrayEquals(new int[]{5}, lpb(card.file(clock.getId() + ".lpb")));
        // Only one program was sent, so the playbill count is 1.
        assertEquals(1, u16(Files.readAllBytes(card.file("playbill.lpp").toPath()), 4));
        // The progress display can lag behind the card, so it is polled rather than read once.
        waitFor("progress", () -> "100%".equals(
                ShadowDialog.getLatestDialog().findViewById(R.id.cb_progress_alertProgress).getContentDescription()));
    }

    @Test
    public void okWithNothingSelectedOnlyAsks() {
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        View window = chooseAndSend(list);
        // With nothing ticked, OK only shows the select_send_program toast: the window stays open
        // and the card gets no 0x2C.
        assertEquals(list.getString(R.string.select_send_program), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(list.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(card.last(0x2C));
        window.findViewById(R.id.btn_cancel_selectPro).performClick();
        assertFalse(shadowOf(list.getApplication()).getLatestPopupWindow().isShowing());
    }
}
