/*
 * Robolectric tests for the colourful text tab in the normal and simple program editors. setUp
 * builds one item whose content is a mySpan at 64px in red with type-face 1, plus matching size,
 * colour-font and alignment fields. Each test opens an editor on it, changes the tab's controls,
 * saves the program and checks the stored fields and the style text written into the content.
 */
package com.solnetia.ledcenter3.interact;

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

import java.nio.charset.StandardCharsets;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;

/** Jobs 65 and 66: the colourful text tabs. */
@RunWith(RobolectricTestRunner.class)
public class ColorfulTextTest {
    @Rule
    public final TestRule editors = closing();

    private ItemNode item;

    @Before
    public void setUp() {
        // The content style and the fields agree (64px and 64), so a test can check that a change
        // reaches both.
        item = new ItemNode(ItemNode.ItemType.ColorfulTxt,
                "<p><mySpan style=\"font-size:64px;color:#FF0000;type-face:1;\">Welcome</mySpan></p>");
        item.setTxtSize(64);
        item.setColorFont((short) 1);
        item.setHAlign((short) 1);
        item.setVAlign((short) 1);
    }


    /** Job 65 (normal editor): italic, one size up, a font and a colour-font picture; saved with the program. */
    @Test
    public void styledColorfulTextIsSaved() {
        EditProgramActivityMulti editor = openMulti(item);
        ColorfulTextFragment tab = tab(editor, R.id.tl_programEditMulti, 0, ColorfulTextFragment.class);
        tap(tab, R.id.cb_italic_textColorful);
        // One step up from 64 must reach both the size field (65) and the content's
        // font-size:65px.
        tap(tab, R.id.btn_sizeIncre_textColorful);
        Spinner font = tab.getView().findViewById(R.id.spinner_font_textColorful);
        // Font position 1 is saved as that adapter entry in txtStyle and as type-face:2 in the
        // content.
        font.setSelection(1);
        ((Spinner) tab.getView().findViewById(R.id.spinner_fontImageName_textColorful)).setSelection(2);
        // Left alignment changes hAlign from setUp's 1 to 0.
        tap(tab, R.id.rb_h_align_left_textColorful);
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(65, saved.getTxtSize());
        assertEquals(1, saved.getItalic());
        assertEquals(0, saved.getHAlign());
        assertEquals(font.getAdapter().getItem(1), saved.getTxtStyle());
        assertEquals("pics/water.gif", saved.getColorTxtBg());
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("font-size:65px;"));
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("type-face:2;"));
    }

    /** Job 65 (normal editor): a dynamic colourful text keeps its font picture when another style changes. */
    @Test
    public void dexColorfulTextKeepsItsFontPicture() {
        // For a DexColorfulTxt item, a change of italic must not clear the colorFontScr set here.
        item.setItemType(ItemNode.ItemType.DexColorfulTxt);
        item.setColorFontScr("pics/radio.gif");
        EditProgramActivityMulti editor = openMulti(item);
        ColorfulTextFragment tab = tab(editor, R.id.tl_programEditMulti, 0, ColorfulTextFragment.class);
        tap(tab, R.id.cb_italic_textColorful);
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(1, saved.getItalic());
        assertEquals("pics/radio.gif", saved.getColorFontScr());
    }

    /** Job 65's check: − at the smallest size (16) is ignored. */
    @Test
    public void sizeStopsAtTheSmallest() {
        // From 17, the first minus reaches 16 and the second is ignored, both in the spinner and
        // in the saved size.
        item.setTxtSize(17);
        EditProgramActivityMulti editor = openMulti(item);
        ColorfulTextFragment tab = tab(editor, R.id.tl_programEditMulti, 0, ColorfulTextFragment.class);
        tap(tab, R.id.btn_sizeDecre_textColorful);
        tap(tab, R.id.btn_sizeDecre_textColorful);
        assertEquals("16", ((Spinner) tab.getView().findViewById(R.id.spinner_textSize_textColorful)).getSelectedItem());
        saveProgram(editor);
        assertEquals(16, stored(item).getTxtSize());
    }

    /** Job 65 (simple editor): bold, a size, a picture and top alignment. */
    @Test
    public void simpleEditorStylesColorfulText() {
        EditProgramActivitySimple editor = openSimple(item);
        ColorfulTextFragmentSimple tab = tab(editor, R.id.tl_programEditSimple, 0, ColorfulTextFragmentSimple.class);
        tap(tab, R.id.cb_bold_textColorfulSimple);
        ((Spinner) tab.getView().findViewById(R.id.spinner_textSize_textColorfulSimple)).setSelection(32 - 16);
        idle();
        ((Spinner) tab.getView().findViewById(R.id.spinner_fontImageName_textColorfulSimple)).setSelection(4);
        idle();
        tap(tab, R.id.rb_v_align_top_textColorfulSimple);
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(1, saved.getBold());
        assertEquals(32, saved.getTxtSize());
        assertEquals("pics/polarlight.gif", saved.getColorTxtBg());
        assertEquals(0, saved.getVAlign());
        assertTrue(saved.getTxtContent(), saved.getTxtContent().contains("font-size:32px;"));
    }

    /** Job 66: a picked .txt becomes the content as bold red text; an empty file changes nothing. */
    @Test
    public void importedTextBecomesTheContent() {
        EditProgramActivityMulti editor = openMulti(item);
        ColorfulTextFragment tab = tab(editor, R.id.tl_programEditMulti, 0, ColorfulTextFragment.class);
        tap(tab, R.id.ib_importTxt_textColorful);
        // An empty picked file leaves the old "Welcome" content in place.
        pick(editor, download("empty.txt", new byte[0]));
        assertTrue(item(editor).getTxtContent().contains("Welcome"));
        tap(tab, R.id.ib_importTxt_textColorful);
        pick(editor, download("sale.txt", "Sale today".getBytes(StandardCharsets.UTF_8)));
        saveProgram(editor);
        String saved = stored(item).getTxtContent();
        // The imported text replaces the content inside a new mySpan at 18px in red.
        assertTrue(saved, saved.startsWith("<p><mySpan style=\"font-size:18px;color:#FF0000;\">Sale today"));
    }
}
