/*
 * Robolectric tests for the picture and video tabs of the program editors. Each test saves one
 * item node, opens an editor, takes the tab at position 0, taps its select button and hands a file
 * back through pick(). It then reads the item from the open editor through item(), or from storage
 * through stored() after saveProgram(). The picture tests cover a GIF copied without cropping, a
 * long-named image cropped into MyApplication.ImageDir, a missing file and a cancelled crop. The
 * video test covers the audio switch and the scale spinner, and the rule from closing() is applied
 * around every test.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.solnetia.ledcenter3.AppDriver.*;
import static com.solnetia.ledcenter3.interact.EditorTabs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 70 and 71: the picture and video tabs. */
@RunWith(RobolectricTestRunner.class)
public class PictureVideoTest {
    @Rule
    public final TestRule editors = closing();


    /** Job 70: a picture is cropped into images/, a scale is chosen; a GIF skips the crop and is copied. */
    @Test
    public void chosenPictureIsCroppedAndSaved() {
        ItemNode item = save(new ItemNode(ItemNode.ItemType.Picture));
        EditProgramActivityMulti editor = openMulti();
        PictureFragment tab = tab(editor, R.id.tl_programEditMulti, 0, PictureFragment.class);
        tap(tab, R.id.btn_select_picture);
        pick(editor, picture("wave.gif", 64, 32));
        // Drains every activity the editor started for a result and checks that none carries
        // request code 69 in its low 16 bits; the mask is needed because a request made from a
        // fragment can come back with extra bits above those 16.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(editor).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(69, started.requestCode & 0xFFFF);
        }
        assertTrue(new File(MyApplication.ImageDir, "wave.gif").isFile());
        // ImageDir is joined to the name with no separator added, so it must already end with one;
        // the cropped path below relies on the same.
        assertEquals(MyApplication.ImageDir + "wave.gif", item(editor).getImagePath());

        tap(tab, R.id.btn_select_picture);
        File photo = picture("holiday_photo_of_the_shop.png", 200, 100);
        pick(editor, photo);
        File cropped = crop(editor, photo);
        // The cropped copy keeps only the last 20 characters of the 29-character name:
        // "holiday_photo_of_the_shop.png" drops "holiday_p" and becomes "hoto_of_the_shop.png".
        assertEquals(MyApplication.ImageDir + "hoto_of_the_shop.png", cropped.getPath());
        assertEquals("hoto_of_the_shop.png", ((TextView) tab.getView().findViewById(R.id.tv_picName_selectPic)).getText().toString());
        ((Spinner) tab.getView().findViewById(R.id.spinner_scale_picture)).setSelection(2);
        // Lets the spinner's selection callback run before the save reads the tab.
        idle();
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(cropped.getPath(), saved.getImagePath());
        // The stored scale type equals the spinner position chosen above.
        assertEquals(2, saved.getScaleType());
    }

    /** Job 70's checks: a file that cannot be found is refused, and a cancelled crop changes nothing. */
    @Test
    public void missingFileAndCancelledCropChangeNothing() {
        save(new ItemNode(ItemNode.ItemType.Picture));
        EditProgramActivityMulti editor = openMulti();
        PictureFragment tab = tab(editor, R.id.tl_programEditMulti, 0, PictureFragment.class);
        tap(tab, R.id.btn_select_picture);
        // A path under APP_ROOT_DIR that was never written, so the pick must stop at the
        // file_not_exists toast.
        pick(editor, new File(MyApplication.APP_ROOT_DIR, "gone.png"));
        assertEquals(editor.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
        tap(tab, R.id.btn_select_picture);
        pick(editor, picture("door.png", 40, 40));
        // Answers the pending request with RESULT_CANCELED and no data; the item must keep its
        // null image path.
        answer(editor, Activity.RESULT_CANCELED, null);
        assertNull(item(editor).getImagePath());
    }

    /** Job 71: a video is chosen with its audio track; a missing file is refused. */
    @Test
    public void chosenVideoIsSavedWithTheAudioOption() {
        ItemNode item = save(new ItemNode(ItemNode.ItemType.Video));
        EditProgramActivitySimple editor = openSimple();
        VideoFragment tab = tab(editor, R.id.tl_programEditSimple, 0, VideoFragment.class);
        tap(tab, R.id.btn_select_picture);
        pick(editor, new File(MyApplication.APP_ROOT_DIR, "gone.mp4"));
        assertEquals(editor.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
        // A small file created by download() is the video that gets chosen.
        File video = download("advert.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        tap(tab, R.id.btn_select_picture);
        pick(editor, video);
        // Unlike the cropped picture, the video name is shown in full.
        assertEquals("advert.mp4", ((TextView) tab.getView().findViewById(R.id.tv_picName_selectPic)).getText().toString());
        ((Switch) tab.getView().findViewById(R.id.switch_width_MP3)).setChecked(true);
        ((Spinner) tab.getView().findViewById(R.id.spinner_scale_picture)).setSelection(1);
        idle();
        saveProgram(editor);
        ItemNode saved = stored(item);
        assertEquals(video.getPath(), saved.getImagePath());
        // Checking the audio switch is expected to store 1 in the item's MP3 flag, and spinner
        // position 1 becomes scale type 1.
        assertEquals(1, saved.getIsSelectMP3());
        assertEquals(1, saved.getScaleType());
    }
}
