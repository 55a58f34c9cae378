/*
 * Builds one program holding text, colourful text, clock, temperature and picture items, sends it
 * from the multi editor and parses the "1.lpb" file the card receives. Each item other than the
 * saved text gets its own 32 by 32 window, placed side by side at x = 0, 32, 64 and 96. The check
 * reads the header's media count and media table and compares each entry's type byte in order. u32
 * reads little-endian values, and read returns an empty array while the file is missing so that
 * the waits can poll it.
 */
package com.solnetia.ledcenter3.interact;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.standin.CardStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.solnetia.ledcenter3.AppDriver.CardRule;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;

/** The items the tabs make go to the card when the edited program is sent. */
@RunWith(RobolectricTestRunner.class)
public class SendItemsTest {
    @Rule
    public final CardRule cardRule = new CardRule();

    @Rule
    public final TestRule editors = closing();

    /**
     * The window is inserted first, and its id is then set on the item before the item is stored,
     * which ties the item to that window.
     */
    private static void addWindow(int x, ItemNode item) {
        WindowNode win = new WindowNode("Win" + x);
        win.setProgramId(program.getId());
        win.setStartX(x);
        win.setWinWidth(32);
        win.setWinHeight(32);
        win.setEndX(x + 32);
        win.setEndY(32);
        db().insert(win);
        item.setWindowId(win.getId());
        db().insert(item);
    }

    /** Text, colourful text, clock, temperature and picture items of one program are all in the file the card gets. */
    @Test
    public void programWithEveryKindOfItemReachesTheCard() throws Exception {
        CardStandIn card = cardRule.start();
        ItemNode text = text();
        save(text);
        ItemNode colorful = new ItemNode(ItemNode.ItemType.ColorfulTxt, "<p><mySpan style=\"font-size:32px;color:#FF0000;\">Hi</mySpan></p>");
        colorful.setTxtSize(32);
        addWindow(0, colorful);
        addWindow(32, new ItemNode(ItemNode.ItemType.Clock));
        addWindow(64, new ItemNode(ItemNode.ItemType.Temp));
        ItemNode picture = new ItemNode(ItemNode.ItemType.Picture);
        picture.setImagePath(picture("logo.png", 32, 32).getPath());
        addWindow(96, picture);
        EditProgramActivityMulti editor = openMulti();
        click(editor, R.id.btn_sendProgram_programEditMulti);
        // The first wait only sees that both files exist; the upload may still be growing, hence
        // the second wait.
        waitFor("the program file", () -> card.file("1.lpb").length() > 0 && card.file("playbill.lpp").isFile());
        waitFor("the whole upload", () -> {
            byte[] lpb = read(card.file("1.lpb"));
            // The u32 at byte 28 is taken as the full file length, so the upload counts as
            // complete once the file is at least that long; the 32-byte minimum makes that offset
            // readable.
            return lpb.length > 32 && lpb.length >= u32(lpb, 28);
        });
        byte[] lpb = read(card.file("1.lpb"));
        assertEquals('L', lpb[0]);
        assertEquals('P', lpb[1]);
        // The media table starts at the u32 at byte 24, its entry count is the 16-bit
        // little-endian value at bytes 6 and 7, and each entry is 8 bytes with its type at byte 3,
        // so entry 2's type sits at mediaAddr + 19.
        int mediaAddr = u32(lpb, 24);
        int mediaCount = (lpb[6] & 0xFF) | (lpb[7] & 0xFF) << 8;
        assertEquals(6, mediaCount); // five windows, and the colourful text's letters beside its picture
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < mediaCount; i++) types.add(lpb[mediaAddr + i * 8 + 3] & 0xFF);
        // text frames; colourful text: its GIF picture and its letters; clock; temperature; picture frames
        assertEquals(Arrays.asList(1, 7, 1, 5, 6, 1), types);
    }

    /**
     * Masking each byte with 0xFF stops sign extension: bytes 0x10 0x00 0x00 0x00 give 16, and
     * 0xFF 0x00 0x00 0x00 gives 255, not -1.
     */
    private static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static byte[] read(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (java.io.IOException e) {
            // An unreadable file fails the test rather than being treated as an empty one.
            throw new AssertionError(e);
        }
    }
}
