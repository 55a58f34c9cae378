/*
 * Drives the editors through their effect and program settings tabs with Robolectric and checks
 * what reaches the database. Each test saves one screen, program, window and text item with
 * EditorTabs.save, opens an editor, changes the tab's controls as a user would, and saves through
 * the editor's own button. It then reloads the nodes so the assertions see stored values. Results
 * of the picker, crop and chooser screens are fed back by hand, in the order the app started them.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.BorderImageAdapter;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 72 to 76: the effect tab, the program settings tab and the picture chooser of cross screens. */
@RunWith(RobolectricTestRunner.class)
public class EffectAndSettingTest {
    /**
     * After each test, AppDriver.Activities' clean-up runs first. Then every editor opened through
     * EditorTabs.open is ended once its text preview has finished, as EditorTabs.closing chains
     * them.
     */
    @Rule
    public final TestRule editors = closing();


    /**
     * Sets the spinner directly rather than through its dropdown, then idles so the selection has
     * been handled before the next step reads the result.
     */
    private static void select(android.support.v4.app.Fragment tab, int id, int position) {
        ((Spinner) tab.getView().findViewById(id)).setSelection(position);
        idle();
    }

    /**
     * Clears the session first, as EditorTabs.stored does, so the program returned is the one the
     * database holds and not the object the editor changed.
     */
    private static ProgramNode storedProgram() {
        db().clear();
        return db().getProgramNodeDao().load(program.getId());
    }

    /** Job 72: entry effect, stay time and speed; a repeating effect relabels the stay time as repeats. */
    @Test
    public void effectStayAndSpeedAreSaved() {
        ItemNode item = save(text());
        EditProgramActivityMulti editor = openMulti();
        // Position 1 of the tab bar is the effect tab.
        EffectFragment tab = tab(editor, R.id.tl_programEditMulti, 1, EffectFragment.class);
        Spinner speed = tab.getView().findViewById(R.id.et_speed_effect);
        // The speed spinner offers 100 entries, and the last one, at position 99, is the value
        // 100.
        assertEquals(100, speed.getCount());
        assertEquals(100, speed.getAdapter().getItem(99));
        // Effect position 12 is a repeating effect, so the stay label reads as repeats; position 5
        // turns it back to stay time.
        select(tab, R.id.spinner_effect_effect, 12);
        assertEquals(editor.getString(R.string.repeat_time), ((TextView) tab.getView().findViewById(R.id.tv_stayLabel_effect)).getText().toString());
        select(tab, R.id.spinner_effect_effect, 5);
        assertEquals(editor.getString(R.string.stay_time), ((TextView) tab.getView().findViewById(R.id.tv_stayLabel_effect)).getText().toString());
        // Spinner positions map to saved values as the assertions below show: stay position 10
        // saves 10, and speed position 49 saves 50, one above its position.
        select(tab, R.id.et_stay_effect, 10);
        select(tab, R.id.et_speed_effect, 49);
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(5, saved.getShowPattern());
        assertEquals(10, saved.getStayTime());
        assertEquals(50, saved.getSpeed());
    }

    /** Job 73: a coloured border with its type, direction, speed and colour, then an image border that disables the colours. */
    @Test
    public void windowBorderIsSaved() {
        save(text());
        EditProgramActivitySimple editor = openSimple();
        EffectFragment tab = tab(editor, R.id.tl_programEditSimple, 1, EffectFragment.class);
        // Turning the border switch on makes the border controls that the next taps change take
        // effect.
        tap(tab, R.id.switch_bound_effect);
        // Border type position 2 is held as type 3 on the live window, which is checked before
        // saving.
        select(tab, R.id.spinner_boardType_effect, 2);
        tap(tab, R.id.rb_orinACW_effect);
        tap(tab, R.id.rb_slow_effect);
        tap(tab, R.id.rb_colorGreen_effect);
        assertEquals(3, window(editor).getBorderType());
        // Ticking the image border checkbox disables the colour buttons. Once an image is chosen
        // the type becomes 5, yet the green picked earlier is still saved as colour 2.
        tap(tab, R.id.cb_colorBorder_effect);
        assertFalse(tab.getView().findViewById(R.id.rb_colorRed_effect).isEnabled());
        Spinner images = tab.getView().findViewById(R.id.spinner_boardImg_effect);
        select(tab, R.id.spinner_boardImg_effect, 1);
        saveProgram(editor);
        db().clear();
        WindowNode saved = db().getWindowNodeDao().load(window.getId());
        assertEquals(5, saved.getBorderType());
        assertEquals(images.getAdapter().getItem(1), saved.getBorderImgPath());
        assertEquals(1, saved.getPlayOrientation());
        assertEquals(2, saved.getPlaySpeed());
        assertEquals(2, saved.getWinColor());
    }

    /** Job 73: opening the effect tab of a window with an image border keeps the image border. */
    @Test
    public void imageBorderSurvivesTheEffectTab() {
        save(text());
        // The window is stored with an image border (type 5) and the first bundled image before
        // the editor opens, so the tab starts from that state.
        window.setBorderType((short) 5);
        window.setBorderImgPath(new BorderImageAdapter(MyApplication.getInstances()).getItem(0));
        db().update(window);
        EditProgramActivitySimple editor = openSimple();
        EffectFragment tab = tab(editor, R.id.tl_programEditSimple, 1, EffectFragment.class);
        // Changing only the speed must not reset the border: type 5 is still stored beside the new
        // slow speed 2.
        tap(tab, R.id.rb_slow_effect);
        saveProgram(editor);
        db().clear();
        WindowNode saved = db().getWindowNodeDao().load(window.getId());
        assertEquals(2, saved.getPlaySpeed());
        assertEquals(5, saved.getBorderType());
    }

    /** Job 74: the typed name titles the editor and is saved; an empty name is refused when the keyboard closes. */
    @Test
    public void programIsRenamedButNotToNothing() {
        save(text());
        EditProgramActivityMulti editor = openMulti();
        // Position 2 is the program settings tab.
        ProgramSettingFragment tab = tab(editor, R.id.tl_programEditMulti, 2, ProgramSettingFragment.class);
        EditText name = tab.getView().findViewById(R.id.ed_name_proSet);
        name.setText("Morning news");
        // The name is checked and applied when the keyboard reports itself closed, so each edit is
        // followed by this call.
        tab.onKeyboardStateChanged(false);
        assertEquals("Morning news", ((TextView) editor.findViewById(R.id.tv_title_header)).getText().toString());
        name.setText("");
        // An empty name brings a toast and puts the previous name back into the field.
        tab.onKeyboardStateChanged(false);
        assertEquals(editor.getString(R.string.program_name_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals("Morning news", name.getText().toString());
        saveProgram(editor);
        assertEquals("Morning news", storedProgram().getProgramName());
    }

    /** Job 75: a cropped background with a scale, a GIF background (scale forced to 2), removal; a missing file is refused. */
    @Test
    public void programBackgroundIsSetAndRemoved() {
        save(text());
        EditProgramActivityMulti editor = openMulti();
        ProgramSettingFragment tab = tab(editor, R.id.tl_programEditMulti, 2, ProgramSettingFragment.class);
        // Each tap of the background button starts the system picker for a result, and pick
        // answers it with the file's URI.
        tap(tab, R.id.btn_bg_proSet);
        // A file that does not exist is refused with a toast.
        pick(editor, new File(MyApplication.APP_ROOT_DIR, "gone.png"));
        assertEquals(editor.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
        tap(tab, R.id.btn_bg_proSet);
        File photo = picture("sky.png", 128, 64);
        pick(editor, photo);
        // A PNG goes on to uCrop. The crop helper copies the picture to the output the app named
        // and returns that file, and its path is what the program stores.
        File cropped = crop(editor, photo);
        // Scale position 1 is saved as layout model 1.
        select(tab, R.id.spinner_scale_proSet, 1);
        saveProgram(editor);
        assertEquals(cropped.getPath(), storedProgram().getBackgroundPicPath());
        assertEquals(1, storedProgram().getLayoutModel());

        // A second editor on the same program shows the saved background by its file name; close
        // ends both editors after the test.
        editor = openMulti();
        tab = tab(editor, R.id.tl_programEditMulti, 2, ProgramSettingFragment.class);
        assertEquals("sky.png", ((TextView) tab.getView().findViewById(R.id.tv_proBgName_proSet)).getText().toString());
        tap(tab, R.id.btn_bg_proSet);
        // A GIF skips the crop: the program points at the image folder plus the picked name, and
        // its scale is forced to 2.
        pick(editor, picture("stars.gif", 64, 32));
        // These read the editor's in-memory program, because nothing has been saved since the
        // pick.
        assertEquals(MyApplication.ImageDir + "stars.gif", storedProgramInEditor(editor).getBackgroundPicPath());
        assertEquals(2, storedProgramInEditor(editor).getLayoutModel());
        // Deleting the background and then saving leaves the stored path null.
        tap(tab, R.id.btn_bg_delete_proSet);
        saveProgram(editor);
        assertNull(storedProgram().getBackgroundPicPath());
    }

    /**
     * Reads the editor's private programNode by reflection, to see changes that are not saved yet.
     */
    private static ProgramNode storedProgramInEditor(Activity editor) {
        try {
            java.lang.reflect.Field f = editor.getClass().getDeclaredField("programNode");
            f.setAccessible(true);
            return (ProgramNode) f.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Job 76: on a cross screen the background comes from PictureSelectActivity: a bundled GIF, or an album picture
     *  after its crop (a cancelled crop keeps the chooser open). */
    @Test
    public void crossScreenBackgroundIsPickedFromTheChooser() {
        save(text());
        // A screen of type 2 with window layout pattern 1 makes the start open the cross editor in
        // normal mode.
        screen.setType(2);
        db().update(screen);
        program.setWindowLayoutPattern(1);
        db().update(program);
        MyApplication.UserMode = 0;
        EditProgramActivityCross editor = open(start(), EditProgramActivityCross.class);
        ProgramSettingFragment tab = tab(editor, R.id.tl_programEditCross, 2, ProgramSettingFragment.class);

        // The background button starts PictureSelectActivity for a result. The test builds that
        // chooser itself from the same intent, since nothing carries it across.
        tap(tab, R.id.btn_bg_proSet);
        ShadowActivity.IntentForResult started = startedForResult(editor);
        PictureSelectActivity chooser = Robolectric.buildActivity(PictureSelectActivity.class, started.intent).setup().get();
        click(chooser, R.id.fl_sysAlbum_picSelect);
        // Picking an album picture makes the chooser start uCrop; answering that crop with cancel
        // must leave the chooser open.
        pick(chooser, picture("garden.png", 64, 64));
        answer(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(chooser.isFinishing());
        // Tapping the first bundled picture finishes the chooser, with a relative path under
        // pics/cross_gif/ in PicturePath.
        row(chooser.findViewById(R.id.rv_picList_picSelect), 0).performClick();
        idle();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        String gif = result.getStringExtra("PicturePath");
        assertTrue(gif, gif.startsWith("pics/cross_gif/"));
        // The chooser's result is handed to the editor by hand. A GIF background is again saved
        // with layout model 2.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        // The cross editor saves through the header's right button.
        click(editor, R.id.btn_right_header);
        assertEquals(gif, storedProgram().getBackgroundPicPath());
        assertEquals(2, storedProgram().getLayoutModel());

        // A chooser built with no intent is enough to check the album path: after a crop, its
        // result names the cropped file.
        chooser = Robolectric.buildActivity(PictureSelectActivity.class).setup().get();
        click(chooser, R.id.fl_sysAlbum_picSelect);
        File photo = picture("garden.png", 64, 64);
        pick(chooser, photo);
        File cropped = crop(chooser, photo);
        assertEquals(cropped.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("PicturePath"));
    }
}
