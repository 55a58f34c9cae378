/*
 * Drives the text tab of the multi and simple program editors through the EditorTabs helpers,
 * starting each test from the text() item. A test edits widgets, renders the preview with frames,
 * saves with saveProgram and checks stored(item), both the markup substrings (type-face,
 * font-size, color) and the item fields. The tabs ignore a tap that comes too soon after an
 * accepted one, based on the static lastClickTime, so setUp zeroes it and the tests zero it again
 * between taps that must both count. The weather test runs a WeatherStandIn on port 18088, and the
 * font test imports a TrueType file read from the host system.
 */
package com.solnetia.ledcenter3.interact;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.standin.WeatherStandIn;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;

/** Jobs 61 to 64: the text item tabs of both editors. */
@RunWith(RobolectricTestRunner.class)
public class TextEditTest {
    @Rule
    public final TestRule editors = closing();

    private ItemNode item;

    @Before
    public void setUp() {
        item = text();
        // The field is static, so a value left by an earlier test would otherwise swallow this
        // test's first tap.
        TextEditFragmentEx.lastClickTime = 0;
    }

    /** Job 61 in the normal editor: text added, bold, one size up, a colour, right aligned; previewed and saved. */
    @Test
    public void styledTextIsPreviewedAndSaved() {
        EditProgramActivityMulti editor = openMulti(item);
        TextEditFragmentEx tab = tab(editor, R.id.tl_programEditMulti, 0, TextEditFragmentEx.class);
        ((EditText) tab.getView().findViewById(R.id.et_txtContent_textEditEx)).getText().append(" today");
        tap(tab, R.id.cb_bold_textEditEx);
        // One step up from the starting size gives 17; one step down gives 15 in the size test, so
        // the start is 16.
        tap(tab, R.id.btn_sizeIncre_textEditEx);
        // The size tap has just been accepted, so without this reset the colour tap would be
        // dropped as a quick repeat.
        TextEditFragmentEx.lastClickTime = 0;
        tap(tab, R.id.tv_textColor_textEditEx);
        // The picked colour is compared without its alpha byte: 0xFFFF0000 gives "color:#FF0000;".
        int color = pickColor(2);
        tap(tab, R.id.rb_h_align_right_textEditEx);
        List<Bitmap> frames = frames(editor);
        assertFalse(frames.isEmpty());
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("Hello today"));
        // In these checks bold is stored as "type-face:1;", and italic in the simple editor as
        // "type-face:2;".
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("type-face:1;"));
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("font-size:17px;"));
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains(String.format("color:#%06X;", color & 0xFFFFFF)));
        assertEquals(17, saved.getTxtSize());
        assertEquals(1, saved.getBold());
        // Right alignment is stored as HAlign 2, as bottom alignment is stored as VAlign 2 in the
        // simple editor.
        assertEquals(2, saved.getHAlign());
    }

    /** Job 61: centred text of more lines than the window holds is previewed page by page, the shorter last page too. */
    @Test
    public void centredTextLongerThanTheWindowIsPreviewedInTwoFrames() {
        // Seven lines separated by <br> with VAlign 1 take two preview pages, the second one
        // shorter.
        item.setTxtContent(item.getTxtContent().replace("Hello", "1<br>2<br>3<br>4<br>5<br>6<br>7"));
        item.setVAlign((short) 1);
        assertEquals(2, frames(openMulti(item)).size());
    }

    /** Job 64 in Chinese: a stored font key is kept when the program is saved. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseEditorKeepsTheStoredFont() {
        // The stored key is set before the editor opens and is expected back unchanged after save
        // under the zh-rCN locale.
        item.setTxtStyle("lishu");
        EditProgramActivityMulti editor = openMulti(item);
        tab(editor, R.id.tl_programEditMulti, 0, TextEditFragmentEx.class);
        saveProgram(editor);
        assertEquals("lishu", stored(item).getTxtStyle());
    }

    /** Job 61's checks: + at the largest size is ignored, and a tap right after an accepted one counts for nothing. */
    @Test
    public void sizeStopsAtTheLargestAndQuickTapsCountOnce() {
        EditProgramActivityMulti editor = openMulti(item);
        TextEditFragmentEx tab = tab(editor, R.id.tl_programEditMulti, 0, TextEditFragmentEx.class);
        Spinner size = tab.getView().findViewById(R.id.spinner_textSize_textEditEx);
        tap(tab, R.id.btn_sizeDecre_textEditEx);
        // One step down from 16 selects "15".
        assertEquals("15", size.getSelectedItem());
        // Marking a tap as just accepted makes the next one a quick repeat, so the selection must
        // stay at "15".
        TextEditFragmentEx.lastClickTime = System.currentTimeMillis();
        tap(tab, R.id.btn_sizeDecre_textEditEx);
        assertEquals("15", size.getSelectedItem());
        // The list ignores a pick while the preview still renders the last change, so wait for it as a user does.
        frames(editor);
        // The last entry is the largest size, "136", and a further + must leave it there.
        size.setSelection(size.getCount() - 1);
        idle();
        TextEditFragmentEx.lastClickTime = 0;
        tap(tab, R.id.btn_sizeIncre_textEditEx);
        assertEquals("136", size.getSelectedItem());
        saveProgram(editor);
        // The saved item keeps 136 as its size.
        assertEquals(136, stored(item).getTxtSize());
    }

    /** Job 61 in the simple editor: italic, a colour and bottom alignment; previewed and saved. */
    @Test
    public void simpleEditorStylesText() {
        EditProgramActivitySimple editor = openSimple(item);
        TextEditFragmentSimple tab = tab(editor, R.id.tl_programEditSimple, 0, TextEditFragmentSimple.class);
        ((EditText) tab.getView().findViewById(R.id.et_txtContent_textEditSimple)).setText("Closed");
        tap(tab, R.id.cb_italic_textEditSimple);
        tap(tab, R.id.tv_textColor_textEditSimple);
        int color = pickColor(3);
        tap(tab, R.id.rb_v_align_bottom_textEditSimple);
        assertFalse(frames(editor).isEmpty());
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("Closed"));
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("type-face:2;"));
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains(String.format("color:#%06X;", color & 0xFFFFFF)));
        assertEquals(1, saved.getItalic());
        assertEquals(2, saved.getVAlign());
    }

    /** Job 62: a picked .txt replaces the text; an empty file leaves it as it was. */
    @Test
    public void importedTextReplacesTheContentButAnEmptyFileDoesNot() {
        EditProgramActivityMulti editor = openMulti(item);
        TextEditFragmentEx tab = tab(editor, R.id.tl_programEditMulti, 0, TextEditFragmentEx.class);
        EditText content = tab.getView().findViewById(R.id.et_txtContent_textEditEx);
        tap(tab, R.id.ib_importTxt_textEditEx);
        // pick hands the downloaded file to the editor as the chosen document.
        pick(editor, download("notice.txt", "Shop opens at nine".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Shop opens at nine", content.getText().toString().trim());
        TextEditFragmentEx.lastClickTime = 0;
        tap(tab, R.id.ib_importTxt_textEditEx);
        // An empty file is picked to check that it leaves the current text in place.
        pick(editor, download("empty.txt", new byte[0]));
        assertEquals("Shop opens at nine", content.getText().toString().trim());
        saveProgram(editor);
        assertTrue(stored(item).getTxtContent().contains("Shop opens at nine"));
    }

    /** Job 63: a forecast of two days from the weather service; an empty city and an unknown city are refused. */
    @Test
    public void weatherForecastFillsTheText() throws Exception {
        try (WeatherStandIn weather = new WeatherStandIn(18088)) {
            EditProgramActivityMulti editor = openMulti(item);
            TextEditFragmentEx tab = tab(editor, R.id.tl_programEditMulti, 0, TextEditFragmentEx.class);
            tap(tab, R.id.btn_getW_textEditEx);
            // The empty-city refusal is read straight away, with no wait, so it is raised before
            // any request is made.
            assertEquals("城市名称不能为空！", ShadowToast.getTextOfLatestToast());
            EditText city = tab.getView().findViewById(R.id.et_city_textEditEx);
            city.setText("Atlantis");
            TextEditFragmentEx.lastClickTime = 0;
            tap(tab, R.id.btn_getW_textEditEx);
            // The unknown-city refusal comes back from the weather service, so it needs a wait.
            waitFor("the refusal", () -> editor.getString(R.string.invalid_city_name).equals(ShadowToast.getTextOfLatestToast()));
            city.setText("北京");
            ((Spinner) tab.getView().findViewById(R.id.spinner_weatherDay_textEditEx)).setSelection(1);
            TextEditFragmentEx.lastClickTime = 0;
            tap(tab, R.id.btn_getW_textEditEx);
            // item(editor) reads the editor's live item, which changes before anything is saved.
            waitFor("the forecast", () -> item(editor).getTxtContent().contains("北京："));
            frames(editor);
            saveProgram(editor);
            String saved = stored(item).getTxtContent();
            // The expected text is built from today's date through WeatherStandIn.date, so the
            // test holds on any day; the second day shows only the last three characters of its
            // date string.
            LocalDate today = LocalDate.now();
            String next = WeatherStandIn.date(today.plusDays(1));
            assertTrue(saved, saved.contains(String.format("北京：%d年%02d月%s：晴， 10℃- 2℃，北风：3级；%s：多云， 12℃- 3℃，西北风：2级",
                    today.getYear(), today.getMonthValue(), WeatherStandIn.date(today), next.substring(next.length() - 3))));
        }
    }

    /** Job 64: imported .lmf fonts join the matrix font list (the first is the default); other files are ignored. */
    @Test
    public void importedLmfFontsJoinTheFontList() throws Exception {
        item.setContentPattern((short) 1);
        save(item);
        // With content pattern 1 and encoding 4 the simple tab shows the .lmf import link and
        // starts with one font.
        encoding(4);
        EditProgramActivitySimple editor = openSimple();
        TextEditFragmentSimple tab = tab(editor, R.id.tl_programEditSimple, 0, TextEditFragmentSimple.class);
        Spinner fonts = tab.getView().findViewById(R.id.spinner_font_textEditSimple);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_importLmf_textEditSimple).getVisibility());
        assertEquals(1, fonts.getCount());
        File fontFile = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        byte[] font = Files.readAllBytes(fontFile.toPath());
        tap(tab, R.id.tv_importLmf_textEditSimple);
        pick(editor, download("base.lmf", font));
        TextEditFragmentSimple.lastClickTime = 0;
        tap(tab, R.id.tv_importLmf_textEditSimple);
        // The extension check ignores case, so "song.LMF" is accepted and copied into FMD_DIR
        // under that name.
        pick(editor, download("song.LMF", font));
        assertEquals(2, fonts.getCount());
        // After the two imports the list holds two entries, and the second is labelled "Font-1".
        assertEquals("Font-1", fonts.getAdapter().getItem(1));
        assertTrue(new File(MyApplication.FMD_DIR, "song.LMF").isFile());
        TextEditFragmentSimple.lastClickTime = 0;
        tap(tab, R.id.tv_importLmf_textEditSimple);
        // A third import named "song.Lmf" leaves the count at 2 and writes no file under that
        // name.
        pick(editor, download("song.Lmf", font));
        assertEquals(2, fonts.getCount());
        assertFalse(new File(MyApplication.FMD_DIR, "song.Lmf").exists());
    }
}
