package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solnetia.ledcenter3.AppDriver;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.view.previews.BoundsChangeTextPreview;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static com.solnetia.ledcenter3.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10's way into the editor tabs: one saved screen with one program whose window holds the given item. */
final class EditorTabs {
    private EditorTabs() {
    }

    static ScreenNode screen;
    static ProgramNode program;
    static WindowNode window;

    /** Saves a 128 x 64 screen with one program, one full window and the item; nothing is started yet. */
    static ItemNode save(ItemNode item) {
        screen = savedScreen("Hall", AppDriver.CardRule.ID);
        program = new ProgramNode("Prog");
        program.setScreenId(screen.getId());
        db().insert(program);
        window = new WindowNode("Win");
        window.setProgramId(program.getId());
        window.setWinWidth(128);
        window.setWinHeight(64);
        window.setEndX(128);
        window.setEndY(64);
        db().insert(window);
        item.setWindowId(window.getId());
        db().insert(item);
        return item;
    }

    static ItemNode text() {
        ItemNode item = new ItemNode(ItemNode.ItemType.Text,
                "<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
                        + MyApplication.getInstances().getString(R.string.default_str_font_image) + "\">Hello</mySpan></p>");
        item.setTxtSize(16);
        item.setSimpleContent("Hello");
        item.setTxtColor(Color.RED);
        item.setTxtStyle(MyApplication.getInstances().getString(R.string.default_str_font_image));
        return item;
    }

    /** Saves the screen with a font library encoding before the editor opens. */
    static void encoding(int encode) {
        screen.setFontLibraryEncode(encode);
        db().update(screen);
    }

    /** Normal mode: the start opens the screen's only program in EditProgramActivityMulti. */
    static EditProgramActivityMulti openMulti(ItemNode item) {
        save(item);
        return openMulti();
    }

    static EditProgramActivityMulti openMulti() {
        MyApplication.UserMode = 0;
        return open(start(), EditProgramActivityMulti.class);
    }

    /** Simple mode: the start opens the program list; tapping the program opens EditProgramActivitySimple. */
    static EditProgramActivitySimple openSimple(ItemNode item) {
        save(item);
        return openSimple();
    }

    static EditProgramActivitySimple openSimple() {
        MyApplication.UserMode = 1;
        ProgramListMultiActivity list = follow(start(), ProgramListMultiActivity.class);
        row(list.findViewById(R.id.rv_programListMulti), 0).findViewById(R.id.ll_content_programMulti).performClick();
        idle();
        return open(list, EditProgramActivitySimple.class);
    }

    private static final List<ActivityController<?>> editors = new ArrayList<>();

    /** Opens the editor `from` started, as AppDriver.follow does, keeping it so that close() can end it. */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        editors.add(controller);
        idle();
        return controller.get();
    }

    /** Rule: after each test, what AppDriver.Activities does first, then close(). */
    static TestRule closing() {
        return RuleChain.outerRule(new ExternalResource() {
            @Override
            protected void after() {
                close();
            }
        }).around(new AppDriver.Activities());
    }

    /** Lets the editors' text previews finish rendering, then ends the editors, so nothing of theirs runs on into
     *  the next test. */
    static void close() {
        for (ActivityController<?> controller : editors) {
            ViewGroup preview = controller.get().findViewById(previewId(controller.get()));
            for (int i = 0; preview != null && i < preview.getChildCount(); i++) {
                if (preview.getChildAt(i) instanceof BoundsChangeTextPreview) {
                    ItemNode item = (ItemNode) field(preview.getChildAt(i), "itemNode");
                    waitFor("the preview", () -> !item.isRefreshing());
                }
            }
            controller.pause().stop().destroy();
        }
        editors.clear();
        idle();
    }

    /** Taps a view of a fragment as a user does (checkboxes and radio buttons change state too). */
    static void tap(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        view.performClick();
        idle();
    }

    /** Picks the n-th colour of the colour popup that is showing and returns that colour. */
    static int pickColor(int n) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(MyApplication.getInstances()).getLatestPopupWindow();
        View cell = row(popup.getContentView().findViewById(R.id.rv_colors_pick), n);
        cell.performClick();
        idle();
        return (Integer) cell.getTag();
    }

    /** Answers the picker or crop screen the app started last for a result, as the user's choice would. */
    static void answer(Activity editor, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = startedForResult(editor);
        shadowOf(editor).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** The next screen started for a result (plain starts, which the same queue keeps, are skipped). */
    static ShadowActivity.IntentForResult startedForResult(Activity editor) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(editor).getNextStartedActivityForResult();
            if (started == null) throw new AssertionError("nothing was started for a result");
        } while (started.requestCode < 0);
        return started;
    }

    /** Picks a file in the system picker the app opened. */
    static void pick(Activity editor, File file) {
        answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Does the crop the app asked uCrop for: writes the picture to the output it named and answers with it. */
    static File crop(Activity editor, File picture) {
        ShadowActivity.IntentForResult started = startedForResult(editor);
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());
        Uri output = started.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        try {
            cropped.getParentFile().mkdirs();
            Files.copy(picture.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        idle();
        return cropped;
    }

    /** A picture (PNG, or GIF when the name ends in .gif) of the given size in the download folder. */
    static File picture(String name, int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, x < width / 2 ? 0xFF0000 : 0x00FF00);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, name.endsWith(".gif") ? "gif" : "png", bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return download(name, bytes.toByteArray());
    }

    /** A file in the phone's download folder with the given content. */
    static File download(String name, byte[] content) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            File file = new File(dir, name);
            Files.write(file.toPath(), content);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The saved item as the database holds it. */
    static ItemNode stored(ItemNode item) {
        db().clear();
        return db().getItemNodeDao().load(item.getId());
    }

    /** The frames the text preview of the editor's first window shows, once it has rendered them. */
    @SuppressWarnings("unchecked")
    static List<Bitmap> frames(Activity editor) {
        ViewGroup preview = editor.findViewById(previewId(editor));
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof BoundsChangeTextPreview) {
                View view = preview.getChildAt(i);
                ItemNode item = (ItemNode) field(view, "itemNode");
                // Renders overlap, one clearing the frames of another, so wait until some are shown.
                waitFor("the preview", () -> !item.isRefreshing() && !((List<Bitmap>) field(view, "bitmaps")).isEmpty());
                return (List<Bitmap>) field(view, "bitmaps");
            }
        }
        throw new AssertionError("no text preview");
    }

    /** The item the editor is editing (the selected window's first item). */
    static ItemNode item(Activity editor) {
        return (ItemNode) field(editor.getClass(), editor, "currentItem");
    }

    static WindowNode window(Activity editor) {
        return (WindowNode) field(editor.getClass(), editor, "currentWindow");
    }

    private static Object field(View view, String name) {
        return field(BoundsChangeTextPreview.class, view, name);
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int previewId(Activity editor) {
        if (editor instanceof EditProgramActivityCross) return R.id.preview_programEditCross;
        return editor instanceof EditProgramActivitySimple ? R.id.preview_programEditSimple : R.id.preview_programEditMulti;
    }

    /** Saves the program: the normal editor's save button, the simple editor's program-list button (which saves). */
    static void saveProgram(Activity editor) {
        click(editor, editor instanceof EditProgramActivitySimple ? R.id.btn_programList_programEditSimple : R.id.btn_right_header);
    }

    /** Selects an editor tab (0 edit, 1 effect, 2 program settings) and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(FragmentActivity editor, int tabsId, int position, Class<T> type) {
        TabLayout tabs = editor.findViewById(tabsId);
        tabs.getTabAt(position).select();
        idle();
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }
}
