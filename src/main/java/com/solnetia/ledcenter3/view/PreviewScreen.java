/*
 * Draws a scaled, editable preview of an LED screen program and turns touches into window moves,
 * resizes and selections. Each window id keys two parallel LongSparseArrays: listAttach holds the
 * model pair (WindowNode, ItemNode) supplied by the caller, and listPreview holds the child view
 * that addPreviewWindow builds for it. Code that walks them by index relies on both holding the
 * same keys. One of the setPreviewScreen initializers must run first, since they create
 * listPreview, layoutParams and the background view that later calls use. Positions are kept in
 * LED pixels and become view pixels as value * scaleRatio + currentValuePadding; onLayout applies
 * this only while needLayout is set, and children draw in the order they were added, so masks and
 * the selected window are added last to sit on top. Touches run through onTouchEvent and mHandler,
 * and results go out as EventBus WindowMsgEvents, a listener call or a document picker.
 */
package com.solnetia.ledcenter3.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.WindowMsgEvent;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.HtmlUtil;
import com.solnetia.ledcenter3.utils.SpanUtil;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.previews.BoundsChangeSurfaceView;
import com.solnetia.ledcenter3.view.previews.BoundsChangeTextPreview;
import com.solnetia.ledcenter3.view.previews.BoundsChangeView;
import com.solnetia.ledcenter3.view.previews.ClockPreviewBefore;
import com.solnetia.ledcenter3.view.previews.ColorTextSurfaceView;
import com.solnetia.ledcenter3.view.previews.MyVideoPreview;
import com.solnetia.ledcenter3.view.previews.PicTextPreview;
import com.solnetia.ledcenter3.view.previews.PicturePreview;
import com.solnetia.ledcenter3.view.previews.TempPreview;
import com.solnetia.ledcenter3.view.previews.TextPreview;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 预览界面
 */
public class PreviewScreen extends KeyboardFrameLayout {
    /**
     * Handle hit by the last ACTION_DOWN: -1 means none, 8 means move, and any other value is a
     * resize handle passed to changgeFourCoodinatePositionEx. Being static, it is shared by every
     * PreviewScreen instance.
     */
    static int point = -1;
    /**
     * Drag mode for the current gesture: 0 idle, 1 move, 2 resize. It is set on ACTION_DOWN, read
     * on ACTION_MOVE and cleared to 0 on ACTION_UP; being static, it is shared across instances.
     */
    private static int MOVE_OR_ZOOM_STATE = 0;
    /**
     * Font size step for changeFontSize, passed as +1 to enlarge and -1 to shrink.
     */
    private static final int ONE_STEP = 1;
    /**
     * Pixel margin around the preview in multi mode; setPreviewScreenMulti copies it into
     * currentValuePadding, and the other initializers leave the padding at its current value.
     */
    public final static int VALUE_PADDING = 20;

    private boolean changePreviewScale;

    /**
     * Partial-area masks with coordinates in LED pixels; created only in setPreviewScreenMulti and
     * filled by readMaskData or addPreviewScreenMask.
     */
    private List<PreviewScreenMask> PreviewScreenMasks;
    /**
     * The four corner covers of the cross layout, created by setPreviewScreenCross and rebuilt by
     * initCrossMasks.
     */
    private List<CrossMask> crossMasks;

    /**
     * layoutWindow writes each window's scaled width and height here; the initializers create it
     * at 0 x 0.
     */
    private FrameLayout.LayoutParams layoutParams;
    private AlertDialog alertDialog;
    /**
     * Inline text editor shown over the selected text window while isShowEditView is true;
     * onLayout keeps it on the selected window's bounds and removeEditText writes its text back
     * into the item.
     */
    private EditTextIme editText;

    /**
     * Gate for onLayout: the background, window and cross-mask bounds are recomputed only while
     * this is true, and onLayout clears it. Methods that add, swap or reselect views set it.
     */
    private boolean needLayout = false;
    /**
     * Divisor applied to scaleRatio for font sizes and the editor scale; it stays 1 here, so
     * scaleRatio 3 gives a float factor of 3.0.
     */
    private float scaleOffset = 1;
    private boolean isShowAllPreview = false;    //是否显示所有窗口预览
    private boolean isShowEditView = false;//显示文本编辑器
    private ProgramNode programNode;
    private int colorModel;
    private long screenNodeId;
    /**
     * Preview view per window id, paired with the same ItemNode as in listAttach. LongSparseArray
     * keeps keys sorted, so while both arrays hold the same ids, index i names the same window in
     * each; onLayout and setWindowTrans depend on that.
     */
    LongSparseArray<Pair<BoundsChangeView, ItemNode>> listPreview;//窗口预览集合
    /**
     * Id (key) of the selected window, not an index; per-window edits and refreshes act on this
     * window.
     */
    private long nSelect;//当前选中窗口
    /**
     * Model pairs owned by the caller; removeWindow and removeWindows delete entries from it
     * directly.
     */
    LongSparseArray<Pair<WindowNode, ItemNode>> listAttach;//窗口集合
    /**
     * Set by setPreviewScreenMulti; a tap on another window then rebuilds that window's view
     * through resetSelectWindow instead of only moving the selection.
     */
    private boolean isMulti;
    /**
     * Value 2 makes addPreviewWindow and resetAllWindows reload the partial-area masks from the
     * screen's mask file.
     */
    private int specialSet;
    private OnWindowClickListener onWindowClickListener;

    public PreviewScreen(Context context) {
        super(context);
    }

    public PreviewScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives taps on a selected picture or video window whose item has extra mark 1; handler
     * message 100 calls it in place of opening the document picker.
     */
    public static interface OnWindowClickListener {
        void onWindowClicked(View view, long windowNodeId);
    }

    private int fontLib;
    /**
     * First child added, laid out by onLayout to cover the whole scaled screen beneath all
     * windows.
     */
    private ImageView programBg;//节目背景

    /**
     * 初始化预览屏
     */
    public void setPreviewScreen(int fontLib, int colorModel, int scaleRatio, ProgramNode programNode,
                                 LongSparseArray<Pair<WindowNode, ItemNode>> listAttach, int screenWidth, int screenHeight) {
        // Requires a non-empty listAttach, since its first key becomes the selection. Windows are
        // added in ascending key order, so a higher key draws above a lower one. The padding is
        // not reset here and stays 0 unless set earlier.
        needLayout = true;
        this.scaleRatio = scaleRatio;
        this.fontLib = fontLib;
        this.listAttach = listAttach;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.programNode = programNode;
        this.colorModel = colorModel;
        // A fresh map; views from an earlier setup are not detached by this call.
        listPreview = new LongSparseArray<>();
        nSelect = listAttach.keyAt(0);
        listAttach.valueAt(0).first.setSelected(true);
        layoutParams = new FrameLayout.LayoutParams(0, 0);
        // Needs programNode and the screen size assigned above, because setProgramBgSource reads
        // them; adding it before any window keeps it at the bottom.
        initProgramBg();

        for (int i = 0; i < listAttach.size(); i++) {
            addPreviewWindow(listAttach.keyAt(i));
        }
    }

    /**
     * Here nSelect is an index into listAttach, converted to a key below. The other windows are
     * added in descending key order and the selected one last, so it is the topmost child; for
     * keys {5, 9, 12} and nSelect 1 the order is 12, 5, 9.
     */
    public void setPreviewScreenMulti(int fontLib, int nSelect, int colorModel, int scaleRatio, ProgramNode programNode,
                                      LongSparseArray<Pair<WindowNode, ItemNode>> listAttach, int screenWidth, int screenHeight,
                                      long screenNodeId, int specialSet) {
        currentValuePadding =VALUE_PADDING;
        isMulti = true;
        needLayout = true;
        this.scaleRatio = scaleRatio;
        this.fontLib = fontLib;
        this.listAttach = listAttach;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.programNode = programNode;
        this.colorModel = colorModel;
        this.specialSet = specialSet;
        this.screenNodeId = screenNodeId;
        listPreview = new LongSparseArray<>();
        this.nSelect = this.listAttach.keyAt(nSelect);
        this.listAttach.valueAt(nSelect).first.setSelected(true);
        layoutParams = new FrameLayout.LayoutParams(0, 0);
        // The mask list exists only in this mode; readMaskData and the mask methods need it.
        PreviewScreenMasks = new ArrayList<>();

        initProgramBg();

        for (int i = listAttach.size() - 1; i >= 0; i--) {
            // Compares keys, so the selected window is skipped here and added after the loop.
            if (listAttach.keyAt(i) != listAttach.keyAt(nSelect)) {
                addPreviewWindow(listAttach.keyAt(i));
            }
        }
        addPreviewWindow(listAttach.keyAt(nSelect));
    }

    /**
     * Corner masks are created after the shared setup, so they are added after the windows and
     * draw above them.
     */
    public void setPreviewScreenCross(int fontLib, int colorModel, int scaleRatio, ProgramNode programNode,
                                      LongSparseArray<Pair<WindowNode, ItemNode>> listAttach, int screenWidth, int screenHeight) {
        isCross = true;
        setPreviewScreen(fontLib, colorModel, scaleRatio, programNode, listAttach, screenWidth, screenHeight);
        crossMasks = new ArrayList<>();
        initCrossMasks();
    }

    /**
     * Adds four views in the window background colour that cover the screen corners and leave a
     * cross. Offsets are in view pixels without padding, and the top offsets are also taken from
     * screenWidth. A width divisible by 3 splits into thirds, otherwise into quarters, and
     * onLayout sizes each mask by the same rule. Example: screenWidth 96 and scaleRatio 2 give
     * offsets 0 and 128 and a side of 64, so 128 + 64 = 192 reaches the scaled width.
     */
    private void initCrossMasks() {
        for (int i = 0; i < 4; i++) {
            View view = new View(getContext());
            view.setBackgroundColor(getResources().getColor(R.color.windowBackground));
            // WRAP_CONTENT is a placeholder; the real bounds come from onLayout while needLayout
            // is set.
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CrossMask crossMask = new CrossMask();
            crossMask.setView(view);
            // Quarters case: screenWidth 64 and scaleRatio 1 give 64 % 3 = 1, offsets 0 and 48 and
            // a side of 16.
            if (screenWidth % 3 != 0) {
                switch (i) {
                    case 0:
                        crossMask.setLeft(0);
                        crossMask.setTop(0);
                        break;
                    case 1:
                        crossMask.setLeft(scaleRatio * 3 * screenWidth / 4);
                        crossMask.setTop(0);
                        break;
                    case 2:
                        crossMask.setLeft(scaleRatio * 3 * screenWidth / 4);
                        crossMask.setTop(scaleRatio * 3 * screenWidth / 4);
                        break;
                    case 3:
                        crossMask.setLeft(0);
                        crossMask.setTop(scaleRatio * 3 * screenWidth / 4);
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        crossMask.setLeft(0);
                        crossMask.setTop(0);
                        break;
                    case 1:
                        crossMask.setLeft(scaleRatio * 2 * screenWidth / 3);
                        crossMask.setTop(0);
                        break;
                    case 2:
                        crossMask.setLeft(scaleRatio * 2 * screenWidth / 3);
                        crossMask.setTop(scaleRatio * 2 * screenWidth / 3);
                        break;
                    case 3:
                        crossMask.setLeft(0);
                        crossMask.setTop(scaleRatio * 2 * screenWidth / 3);
                        break;
                }
            }
            crossMasks.add(crossMask);
        }
    }

    /**
     * left and top are LED pixels, while right and bottom are the mask's width and height, added
     * to left and top before scaling. A zero width or height sets that edge to 0 and collapses the
     * view. Example: (10, 5, 20, 8) with scaleRatio 2 and padding 20 gives l 40, t 30, r 80, b 46,
     * a 40 x 16 view.
     */
    public void addPreviewScreenMask(int left, int top, int right, int bottom) {
        View view = new View(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        view.bringToFront();
        // These layout params do not place the view; the explicit layout call below sets its
        // bounds, and onLayout never lays out mask views.
        addView(view, new ViewGroup.LayoutParams(screenWidth * scaleRatio, screenHeight * scaleRatio));

        PreviewScreenMask previewScreenMask = new PreviewScreenMask();
        previewScreenMask.setLeft(left);
        previewScreenMask.setTop(top);
        previewScreenMask.setRight(right);
        previewScreenMask.setBottom(bottom);
        previewScreenMask.setView(view);
        PreviewScreenMasks.add(previewScreenMask);
        int l = left * scaleRatio + currentValuePadding,
                t = top * scaleRatio + currentValuePadding,
                r = right == 0 ? 0 : left * scaleRatio + right * scaleRatio + currentValuePadding,
                b = bottom == 0 ? 0 : top * scaleRatio + bottom * scaleRatio + currentValuePadding;
        // onLayout here does not call super, so a child is positioned only by explicit layout
        // calls like this one; setX and setY keep the drawn position on the same corner.
        view.layout(l, t, r, b);
        view.setX(l);
        view.setY(t);
    }

    /**
     * Collapses the mask's view with all-zero values, which makes both far edges 0, before
     * dropping the entry; later masks shift down one position. The entry at position must exist.
     */
    public void deletePreviewScreenMask(int position) {
        updatePreviewScreenMask(position, 0, 0, 0, 0);
        PreviewScreenMasks.remove(position);
    }

    /**
     * Same conversion as addPreviewScreenMask: LED pixels times scaleRatio plus padding, with
     * right and bottom read as width and height.
     */
    public void updatePreviewScreenMask(int position, int left, int top, int right, int bottom) {
        PreviewScreenMask previewScreenMask = PreviewScreenMasks.get(position);
        previewScreenMask.setLeft(left);
        previewScreenMask.setTop(top);
        previewScreenMask.setRight(right);
        previewScreenMask.setBottom(bottom);
        View view = previewScreenMask.getView();
        int l = left * scaleRatio + currentValuePadding,
                t = top * scaleRatio + currentValuePadding,
                r = right == 0 ? 0 : left * scaleRatio + right * scaleRatio + currentValuePadding,
                b = bottom == 0 ? 0 : top * scaleRatio + bottom * scaleRatio + currentValuePadding;
        view.layout(l, t, r, b);
        view.setX(l);
        view.setY(t);
    }

    /**
     * Serialises the masks as "p:" followed by "left,top,width,height;" for each, the format
     * readMaskData parses. Two masks give "p:10,5,20,8;0,0,4,4;" and no masks give "p:".
     */
    public String getPreviewScreenMask() {
        String masks = "p:";
        for (int i = 0; i < PreviewScreenMasks.size(); i++) {
            PreviewScreenMask previewScreenMask = PreviewScreenMasks.get(i);
            masks += previewScreenMask.getLeft() + ",";
            masks += previewScreenMask.getTop() + ",";
            masks += previewScreenMask.getRight() + ",";
            masks += previewScreenMask.getBottom() + ";";
        }
        return masks;
    }

    /**
     * Reads showPartArea.txt in the screen's folder under APP_ROOT_DIR and rebuilds the mask views
     * from it. A missing file leaves no masks. A malformed entry throws inside the loop and is
     * caught, so masks parsed before it stay; a bare "p:" gives one empty field whose parseInt
     * fails, so no mask is added.
     */
    private void readMaskData(long screenNodeId) {
        for (int i = 0; i < PreviewScreenMasks.size(); i++) {
            removeView(PreviewScreenMasks.get(i).getView());
        }
        PreviewScreenMasks.clear();
        File file = new File(MyApplication.APP_ROOT_DIR + "/ledsystem/partAreaFile/" + screenNodeId + "/showPartArea.txt");
        int len;
        byte[] buf;
        if (!file.exists()) {
            return;
        }
        FileInputStream fin = null;
        try {
            len = (int) file.length();
            buf = new byte[len];
            fin = new FileInputStream(file);
            fin.read(buf);
            // trim drops a trailing newline so the last field parses as a number.
            String str = new String(buf, "UTF-8").trim();
            System.out.println(str);
            // The first two characters are the "p:" prefix; split drops the empty string after a
            // trailing ";".
            String[] masks = str.substring(2).split(";");
            // Each call replaces the masks in PreviewScreenMasks with the file's masks. That list
            // exists only after setPreviewScreenMulti.
            for (int i = 0; i < masks.length; i++) {
                String[] mask = masks[i].split(",");
                addPreviewScreenMask(Integer.parseInt(mask[0]), Integer.parseInt(mask[1]), Integer.parseInt(mask[2]), Integer.parseInt(mask[3]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null)
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * WRAP_CONTENT does not size the background; onLayout gives it the full scaled screen bounds.
     */
    private void initProgramBg() {
        programBg = new ImageView(this.getContext());
        setProgramBgSource();
        addView(programBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Mask record: left and top are LED pixels, right and bottom hold width and height rather than
     * edges, and view is the child that draws it.
     */
    static class PreviewScreenMask {
        int left;
        int top;
        int right;
        int bottom;
        View view;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * Corner record for the cross layout; left and top are view pixels already multiplied by
     * scaleRatio, with no padding added.
     */
    static class CrossMask {
        int left;
        int top;
        View view;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    /**
     * 创建EditText
     */
    private void createEditText() {
        // The editor scales fonts by the same factor as the previews; this creates the editor but
        // does not attach it.
        editText = new EditTextIme(getContext(), scaleRatio / scaleOffset);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done key writes the edited text to the item and hides the editor;
                // returning false lets the default action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    removeEditText();
                }
                return false;
            }
        });
    }

    /**
     * 移除EditText
     */
    public void removeEditText() {
        // Acts only while the editor is shown. If the selected id has no pair, nothing changes and
        // the editor stays visible.
        if (isShowEditView) {
            Pair<WindowNode, ItemNode> pair = listAttach.get(nSelect);
            if (pair != null) {
                ItemNode itemNode = pair.second;
                // An empty editor stores HTML for two spaces, so the item's content is never
                // empty; a null text falls to the else branch.
                if (editText.getText() != null && editText.getText().toString().isEmpty()) {
                    itemNode.setTxtContent(HtmlUtil.toHtml(new SpannableStringBuilder("  ")));
                } else {
                    //清除Span尾部的空格
                    itemNode.setTxtContent(StringUtil.trimTrailingWhitespace(HtmlUtil.toHtml(editText.getText())).toString());
                }
                // The preview is rebuilt from the new content before the editor view is detached.
                isShowEditView = false;
                refreshPreviewContent();
                removeView(editText);
            }
        }
    }

    /**
     * True only while addPreviewWindow is running, from its first line until setNewView has stored
     * the view.
     */
    public boolean isAddingPreview() {
        return addingPreview;
    }

    /**
     * Detaches every window view and empties listPreview; listAttach and the selection stay as
     * they are.
     */
    private void clearPreviews() {
        int size = listPreview.size();
        for (int i = 0; i < size; i++) {
            removeView((View) listPreview.valueAt(i).first);
        }
        listPreview.clear();
    }

    /**
     * Detaches the four corner views and empties the list, so initCrossMasks can add a fresh set
     * on top.
     */
    private void clearCrossMasks() {
        for (int i = 0; i < crossMasks.size(); i++) {
            removeView(crossMasks.get(i).getView());
        }
        crossMasks.clear();
    }


    /**
     * 改变文本的字体大小
     * true放大
     *
     * @param larger
     */
    public void changeFontSize(final boolean larger) {
        // With the editor open, the change goes to its live text and is stored later by
        // removeEditText. Otherwise the item's HTML is parsed, every span is stepped by one size
        // unit, written back as HTML and the preview refreshed.
        if (editText != null && isShowEditView) {
            Editable textSpan = editText.getEditableText();

            SpanUtil.setFontSizeIncrease(textSpan, scaleRatio / scaleOffset, larger ? ONE_STEP : -ONE_STEP);
        } else {
            ItemNode itemNode = listAttach.get(nSelect).second;
            Editable textSpan = (Editable) getTextFromHtml(itemNode.getTxtContent());
            SpanUtil.setFontSizeIncrease(textSpan, scaleRatio / scaleOffset, larger ? ONE_STEP : -ONE_STEP);
            itemNode.setTxtContent(HtmlUtil.toHtml(textSpan));
            refreshPreviewContent();
        }
    }

    /**
     * Set when a clock window is built or a clock, temperature or picture-text window is reset;
     * the next onLayout lays out the selected window again even when needLayout is false, then
     * clears it.
     */
    private boolean selectWindowReset;
    private boolean addingPreview = false;

    /**
     * 初始化窗口
     */
    public void addPreviewWindow(long nodeId) {
        // Builds the child view for one window from its item type and appends it, so it draws
        // above earlier children. nodeId must be a key of listAttach. A type with no case here,
        // such as DexColorfulTxt, leaves view null, and no preview entry is stored.
        addingPreview = true;
        Log.e("PreviewScreen", "addPreviewWindow");
        WindowNode windowNode = listAttach.get(nodeId).first;
        ItemNode itemNode = listAttach.get(nodeId).second;
        View view = null;
        switch (itemNode.getItemType()) {
            case Text:
                TextPreview textPreview = new TextPreview(getContext(), null, windowNode, itemNode, scaleRatio, fontLib);
                textPreview.updateContent();
                view = textPreview;
                break;

            case Clock:
                ClockPreviewBefore clockPreview = new ClockPreviewBefore(getContext(), windowNode, scaleRatio);
                clockPreview.setText(itemNode, scaleRatio);
                // The clock window gets one more layout pass through selectWindowReset in the next
                // onLayout.
                selectWindowReset = true;
                view = clockPreview;
                break;
            case Temp:
                TempPreview tempPreview = new TempPreview(getContext(), windowNode, scaleRatio);
                tempPreview.setText(itemNode, scaleRatio / scaleOffset);
                view = tempPreview;
                break;
            case Picture:
                // GIF paths go to Glide directly, from the app assets when the path starts with
                // "pics"; other images are first fitted to the window size in LED pixels by scale
                // type 0 center, 1 scale, 2 stretch or 3 tiled.
                PicturePreview picturePreview = new PicturePreview(getContext(), null, windowNode, scaleRatio);
                Bitmap scalePicmap = null;
                if (itemNode.getImagePath() != null && itemNode.getImagePath().endsWith("gif")) {
                    if (itemNode.getImagePath().startsWith("pics")) {
                        Glide.with(getContext()).load("file:///android_asset/" + itemNode.getImagePath()).into(picturePreview);
                    } else {
                        Glide.with(getContext()).load(itemNode.getImagePath()).into(picturePreview);
                    }
                } else {
                    switch (itemNode.getScaleType()) {
                        case 0:
                            scalePicmap = BitmapUtil.center(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 1:
                            scalePicmap = BitmapUtil.scale(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 2:
                            scalePicmap = BitmapUtil.stretch(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 3:
                            scalePicmap = BitmapUtil.tiled(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                    }
                    Glide.with(getContext()).load(scalePicmap).into(picturePreview);
                }
                view = picturePreview;
                break;
            case Video:
                MyVideoPreview videoPreview = new MyVideoPreview(getContext(), windowNode, itemNode, scaleRatio);
                if (itemNode.getImagePath() != null) {
                    videoPreview.setPath(itemNode.getImagePath());
                }
                view = videoPreview;
                break;
            case ColorfulTxt:
                ColorTextSurfaceView colorTextPreview = new ColorTextSurfaceView(getContext(), null, windowNode, scaleRatio);
                //设置 surfaceView 背景透明
                colorTextPreview.setZOrderOnTop(true);
                colorTextPreview.setZOrderMediaOverlay(true);
                colorTextPreview.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                colorTextPreview.setItemNode(itemNode);
                view = colorTextPreview;
                break;
        }
        setNewView(nodeId, itemNode, view);
        // Cleared after the view is stored; everything above runs synchronously on this thread.
        addingPreview = false;

        // Reloading the masks removes and re-adds their views after every window add, which keeps
        // them above the newest window.
        if (specialSet == 2) {
            readMaskData(screenNodeId);
        }
    }

    /**
     * transEnable 1 leaves the view without a background so the program background shows through;
     * any other value paints it black. Every view built by addPreviewWindow must implement
     * BoundsChangeView for the cast. append is fastest when the key is above all stored keys but
     * also handles other keys.
     */
    private void setNewView(long nodeId, ItemNode windowNodeItem, View view) {
        if (view != null) {
            if (windowNodeItem.getTransEnable() == 1) {
                view.setBackground(null);
            } else {
                view.setBackgroundColor(Color.BLACK);
            }
            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            BoundsChangeView listener = (BoundsChangeView) view;
            Pair<BoundsChangeView, ItemNode> pair = new Pair<>(listener, windowNodeItem);
            listPreview.append(nodeId, pair);
        }
    }

    /**
     * 改变文本显示模式
     */
    public void changeTxtShowMode() {
        // Acts only when the item reports a content pattern change: it strips the text styles from
        // the open editor or from the stored HTML, resets the item's text size to 16 and refreshes
        // the preview.
        Log.e("PreviewScreen", "changeTxtShowMode");
        ItemNode itemNode = listAttach.get(nSelect).second;
        if (itemNode.isContentPatternChange()) {
            if (isShowEditView) {//编辑模式
                SpanUtil.removeStyles(editText.getEditableText());
            } else {//非编辑状态
                Editable textSpan = (Editable) getTextFromHtml(String.copyValueOf(itemNode.getTxtContent().toCharArray()));
                SpanUtil.removeStyles(textSpan);
                itemNode.setTxtContent(HtmlUtil.toHtml(textSpan));
            }
            itemNode.setTxtSize(16);
            refreshPreviewContent();
        }
    }

    /**
     * Called after text attributes changed on the item; it only redraws the selected window.
     */
    public void setTextAttr() {
        Log.e("PreviewScreen", "setTextAttr");
        refreshPreviewContent();
    }

    /**
     * 设置文本风格样式
     */
    public void setTextSpan(ItemNodeMsgEvent event) {
        // With the editor open, only the selected range is styled; otherwise the style covers the
        // whole stored text from 0 to its length and is saved back as HTML.
        if (editText != null && isShowEditView) {
            handleTextSpanStyleChange(event,
                    editText.getSelectionStart(), editText.getSelectionEnd(), editText.getEditableText());
        } else {
            ItemNode itemNode = listAttach.get(nSelect).second;
            Editable textSpan = (Editable) getTextFromHtml(itemNode.getTxtContent());
            handleTextSpanStyleChange(event, 0, textSpan.length(), textSpan);
            itemNode.setTxtContent(HtmlUtil.toHtml(textSpan));
            refreshPreviewContent();
        }
    }

    /**
     * @param event
     * @param start     文本起始位置
     * @param end       文本终止位置
     * @param textSpans
     */
    private void handleTextSpanStyleChange(ItemNodeMsgEvent event, int start, int end, Editable textSpans) {
        // The payload type picks the group and the event code picks the style within it; an
        // unmatched code or payload type leaves the text as it is. Example: code 18 with an
        // Integer colour sets the foreground colour over [start, end), and code 17 sets a font
        // size scaled by scaleRatio / scaleOffset.
        if (event.getMsg() instanceof Integer) {
            //字号,字体颜色,字背景色
            int msg = (Integer) event.getMsg();
            switch (event.getCode()) {
                case 17:
                    SpanUtil.setFontSize(textSpans, start, end, msg, scaleRatio / scaleOffset);
                    break;
                case 18:
                    SpanUtil.setForegroundColor(textSpans, start, end, msg);
                    break;
                case 19:
                    SpanUtil.setBackgroundColor(textSpans, start, end, msg);
                    break;
            }
        } else if (event.getMsg() instanceof Boolean) {
            //粗体,斜体,下划线
            boolean msg = (Boolean) event.getMsg();
            switch (event.getCode()) {
                case 6://bold加粗
                    SpanUtil.setBold(textSpans, start, end, msg);
                    break;
                case 7://oblique 倾斜
                    SpanUtil.setItalic(textSpans, start, end, msg);
                    break;
                case 8://draw_underline 带下划线
                    SpanUtil.setUnderline(textSpans, start, end, msg);
                    break;
            }
        } else if (event.getMsg() instanceof String) {//字体
            String fontName = (String) event.getMsg();
            if (event.getCode() == 20) {
                SpanUtil.setTypeface(textSpans, start, end, fontName, getContext());
            }
        }
    }

    /**
     * Parses stored HTML, letting HtmlTagHandler handle "mySpan" tags at the current scale, and
     * trims trailing whitespace, matching what removeEditText stores.
     */
    private CharSequence getTextFromHtml(String spanStr) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(spanStr, null,
                new HtmlTagHandler("mySpan", scaleRatio / scaleOffset, getContext())));
    }

    /**
     * Same parse, with space handed on to the tag handler.
     */
    private CharSequence getTextFromHtml(String spanStr, int space) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(spanStr, null,
                new HtmlTagHandler("mySpan", scaleRatio / scaleOffset, space, getContext())));
    }

    /**
     * 数据改变刷新内容
     */
    public void refreshPreviewContent(boolean forceUpdateVideo) {
        // Redraws only the selected window from its item, and returns when that window has no
        // preview. The casts for clock, temperature, picture and video assume the view was built
        // by addPreviewWindow for the same type; forceUpdateVideo only reaches the colourful text
        // surface views.
        Log.e("refreshPreviewContent", "refreshPreviewContent");
        ItemNode itemNode = listAttach.get(nSelect).second;
        WindowNode windowNode = listAttach.get(nSelect).first;
        if (listPreview.size() == 0 || listPreview.get(nSelect) == null) {
            return;
        }
        // Marks the item as being refreshed before its view reloads.
        itemNode.setRefreshing(true);
        Pair<BoundsChangeView, ItemNode> pair = listPreview.get(nSelect);
        if (pair == null) {
            return;
        }
        BoundsChangeView boundsChangeView = pair.first;
        Bitmap scalePicmap = null;
        switch (itemNode.getItemType()) {
            case Text:
                // Only the text preview type is updated; another view type under a Text item is
                // left unchanged.
                if (boundsChangeView instanceof BoundsChangeTextPreview)
                    ((BoundsChangeTextPreview) boundsChangeView).updateContent();
                break;
            case Clock:
                ClockPreviewBefore clockPreview = (ClockPreviewBefore) boundsChangeView;
                clockPreview.setText(itemNode, scaleRatio);
                break;
            case Temp:
                TempPreview tempPreview = (TempPreview) boundsChangeView;
                tempPreview.setText(itemNode, scaleRatio / scaleOffset);
                break;

            // Same image rules as addPreviewWindow, loaded into the existing view.
            case Picture:
                ImageView picView = (ImageView) boundsChangeView;
                if (itemNode.getImagePath() != null && itemNode.getImagePath().endsWith("gif")) {
                    if (itemNode.getImagePath().startsWith("pics")) {
                        Glide.with(getContext()).load("file:///android_asset/" + itemNode.getImagePath()).into(picView);
                    } else {
                        Glide.with(getContext()).load(itemNode.getImagePath()).into(picView);
                    }
                } else {
                    switch (itemNode.getScaleType()) {
                        case 0:
                            scalePicmap = BitmapUtil.center(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 1:
                            scalePicmap = BitmapUtil.scale(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 2:
                            scalePicmap = BitmapUtil.stretch(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                        case 3:
                            scalePicmap = BitmapUtil.tiled(getContext(), itemNode.getImagePath(), windowNode.getWinWidth(),
                                    windowNode.getWinHeight());
                            break;
                    }
                    Glide.with(getContext()).load(scalePicmap).into(picView);
                }
                break;
            case Video:
                MyVideoPreview videoPreview = (MyVideoPreview) boundsChangeView;
                if (itemNode.getImagePath() != null) {
                    videoPreview.setPath(itemNode.getImagePath());
                    // Swaps a four-character extension for ".gif", so "clip.mp4" becomes
                    // "clip.gif".
                    String gifPath = itemNode.getImagePath().substring(0, itemNode.getImagePath().length() - 4) + ".gif";
                    new File(gifPath).exists();
                }
                break;
            case ColorfulTxt:
            case DexColorfulTxt:
                if (boundsChangeView instanceof BoundsChangeSurfaceView)
                    ((BoundsChangeSurfaceView) boundsChangeView).updateContent(forceUpdateVideo);
                break;
        }
    }

    /**
     * Refresh without forcing the colourful text surface to update.
     */
    public void refreshPreviewContent() {
        refreshPreviewContent(false);
    }

    /**
     * 设置任意窗口
     */
    public void setnSelect(long nSelect) {
        // Does nothing when the id is already selected. Otherwise it writes back any open edit,
        // moves the selected flag, invalidates both views so their selection drawing changes, and
        // requests a full relayout. Both ids must have a preview.
        if (this.nSelect == nSelect)
            return;
        removeEditText();
        listAttach.get(this.nSelect).first.setSelected(false);
        ((View) listPreview.get(this.nSelect).first).invalidate();
        this.nSelect = nSelect;
        listAttach.get(this.nSelect).first.setSelected(true);
        ((View) listPreview.get(this.nSelect).first).invalidate();
        needLayout = true;
    }

    /**
     * Same selection switch, without writing back the editor or requesting a relayout.
     */
    public void setnSelectNotLayout(long nSelect) {
        if (this.nSelect == nSelect)
            return;
        listAttach.get(this.nSelect).first.setSelected(false);
        ((View) listPreview.get(this.nSelect).first).invalidate();
        this.nSelect = nSelect;
        listAttach.get(this.nSelect).first.setSelected(true);
        ((View) listPreview.get(this.nSelect).first).invalidate();
    }

    /**
     * 重新设置窗口
     */
    public void resetWindows() {
        // Applies a changed window geometry to the selected view: its internal positions are reset
        // from the scaled size, then it is laid out, redrawn and its content refreshed. Example: a
        // 64 x 32 window with scaleRatio 3 gives initPositions(192, 96).
        Log.e("Preview", "resetWindows");
        WindowNode windowNode = listAttach.get(nSelect).first;
        BoundsChangeView boundsChangeView = listPreview.get(nSelect).first;
        boundsChangeView.initPositions(windowNode.getWinWidth() * scaleRatio, windowNode.getWinHeight() * scaleRatio);
        View view = (View) boundsChangeView;
        layoutView(windowNode, view);
        view.invalidate();
        // These view types are laid out once more by the next onLayout.
        if (boundsChangeView instanceof ClockPreviewBefore || boundsChangeView instanceof TempPreview || boundsChangeView instanceof PicTextPreview) {
            selectWindowReset = true;
        }
        refreshPreviewContent();
    }

    /**
     * 重置所有窗口
     */
    public void resetAllWindows() {
        // removeAllViews also detaches the editor, which is not added again. The background, window
        // previews and masks are added again here.
        removeAllViews();
        // The background is added first so it stays below every window.
        addView(programBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listPreview.clear();
        needLayout = true;
        Pair<WindowNode, ItemNode> nSelectPair = listAttach.get(nSelect);
        if (nSelectPair != null)
            nSelectPair.first.setSelected(false);
        // Selection returns to the first key; the windows are then re-added in ascending key
        // order.
        nSelect = listAttach.keyAt(0);
        listAttach.valueAt(0).first.setSelected(true);
        for (int i = 0; i < listAttach.size(); i++) {
            addPreviewWindow(listAttach.keyAt(i));
        }
        if (isCross) {
            clearCrossMasks();
            initCrossMasks();
        }
        if (specialSet == 2) {
            readMaskData(screenNodeId);
        }
    }

    /**
     * Rebuilds all views with the given id selected, adding it last so it draws above the others.
     * The selected flags on the WindowNodes are not changed here.
     */
    public void resetAllWindows(long nSelect) {
        removeAllViews();
        addView(programBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listPreview.clear();
        needLayout = true;
        this.nSelect = nSelect;
        for (int i = 0; i < listAttach.size(); i++) {
            if (listAttach.keyAt(i) != nSelect)
                addPreviewWindow(listAttach.keyAt(i));
        }
        addPreviewWindow(nSelect);
        if (isCross) {
            clearCrossMasks();
            initCrossMasks();
        }
    }

    /**
     * Rebuilds all views after a size change, keeping the current selection and adding windows in
     * ascending key order.
     */
    public void resetAllWindowsSize() {
        removeAllViews();
        addView(programBg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listPreview.clear();
        needLayout = true;
        for (int i = 0; i < listAttach.size(); i++) {
            addPreviewWindow(listAttach.keyAt(i));
        }
        if (isCross) {
            clearCrossMasks();
            initCrossMasks();
        }
    }

    /**
     * 设置当前窗口大小
     */
    private void layoutView(WindowNode windowNode, View boundsChangeView) {
        // View edge = LED coordinate * scaleRatio + padding. Example: startX 10, width 20,
        // scaleRatio 2 and padding 20 give left 40 and right 80.
        boundsChangeView.layout((windowNode.getStartX()) * scaleRatio + currentValuePadding,
                (windowNode.getStartY()) * scaleRatio + currentValuePadding,
                (windowNode.getStartX() + windowNode.getWinWidth()) * scaleRatio + currentValuePadding,
                (windowNode.getStartY() + windowNode.getWinHeight()) * scaleRatio + currentValuePadding);
    }

    /**
     * Message 101 makes mHandler call resetWindows about 10 ms later, on the looper of the thread
     * that created this view.
     */
    public void delayedResetWindow() {
        mHandler.sendEmptyMessageDelayed(101, 10);
    }

    @Override
    void viewLocated() {
    }

    /**
     * Only stores the ratio; existing views keep their old sizes until they are rebuilt or laid
     * out again.
     */
    public void setScaleRatio(int scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    /**
     * Measured size of this view in view pixels.
     */
    private int scaledWidth;//控件测量后宽高
    private int scaledHeight;
    /**
     * Screen size in LED pixels; layoutWindow clamps windows to it.
     */
    private int screenHeight;//设备宽高
    private int screenWidth;
    /**
     * Preview area inside the padding, in view pixels; passed as the bounds when dragging.
     */
    private int borderHeight;//矩阵显示区域
    private int borderWith;
    /**
     * View pixels per LED pixel.
     */
    private int scaleRatio = 1;//比例
    /**
     * Offset added to every child position: 0 by default, VALUE_PADDING in multi mode.
     */
    private int currentValuePadding = 0;//预览布局内边距

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken straight from the specs whatever their mode, so an AT_MOST spec also
        // yields its full size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scaledWidth = MeasureSpec.getSize(widthMeasureSpec);
        scaledHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(scaledWidth, scaledHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.e("PreviewScreen.onLayout", "changed" + changed);
        borderHeight = getMeasuredHeight() - (currentValuePadding * 2);//预览显示区域的宽高
        borderWith = getMeasuredWidth() - (currentValuePadding * 2);
        if (needLayout) {
            needLayout = false;
            // The background spans the whole scaled screen: a 128 x 64 screen at ratio 2 with
            // padding 20 runs from (20, 20) to (276, 148).
            programBg.layout(currentValuePadding, currentValuePadding, (screenWidth * scaleRatio) + currentValuePadding,
                    (screenHeight * scaleRatio) + currentValuePadding);//设置背景图相对于设备的尺寸
            if (listPreview.size() != 0)
                for (int i = 0; i < listPreview.size(); i++) {
                    // Index i is used for both arrays, which works while they hold the same ids.
                    layoutWindow(listAttach.valueAt(i).first, (View) listPreview.valueAt(i).first);
                }

            if (isCross) {
                for (int i = 0; i < crossMasks.size(); i++) {
                    int crossMaskSize;
                    // Same thirds or quarters rule as initCrossMasks: screenWidth 96 at ratio 2
                    // gives a side of 64.
                    if (screenWidth % 3 != 0) crossMaskSize = screenWidth * scaleRatio / 4;
                    else crossMaskSize = screenWidth * scaleRatio / 3;
                    CrossMask crossMask = crossMasks.get(i);
                    View view = crossMask.getView();
                    view.layout(crossMask.getLeft(), crossMask.getTop(),
                            crossMask.getLeft() + crossMaskSize, crossMask.getTop() + crossMaskSize);
                }
            }
        }
        // The extra layout for the selected window runs on any pass where the flag is set, even
        // without needLayout.
        if (selectWindowReset) {
            selectWindowReset = false;
            View view = (View) listPreview.get(nSelect).first;
            layoutWindow(listAttach.get(nSelect).first, view);
        }
        // Keeps the editor over the selected window on each layout pass.
        if (isShowEditView) {
            WindowNode windowNode = listAttach.get(nSelect).first;
            editText.layout((windowNode.getStartX()) * scaleRatio + currentValuePadding,
                    (windowNode.getStartY()) * scaleRatio + currentValuePadding,
                    (windowNode.getStartX() + windowNode.getWinWidth())
                            * scaleRatio + currentValuePadding,
                    (windowNode.getStartY() + windowNode.getWinHeight())
                            * scaleRatio + currentValuePadding);
        }
    }

    /**
     * 设置当前窗口大小
     */
    private void layoutWindow(WindowNode windowNode, View boundsChangeView) {
        // Clamps a window that runs past the screen: the overflowing axis becomes full size from
        // 0, and the WindowNode itself is changed. Example: screenHeight 32, startY 20 and height
        // 16 give 36 > 32, so height becomes 32 and startY 0.
        if (windowNode.getStartY() + windowNode.getWinHeight() > screenHeight) {
            windowNode.setWinHeight(screenHeight);
            windowNode.setStartY(0);
        }
        if (windowNode.getStartX() + windowNode.getWinWidth() > screenWidth) {
            windowNode.setWinWidth(screenWidth);
            windowNode.setStartX(0);
        }
        // Width and height of the last window laid out, in view pixels.
        layoutParams.width = windowNode.getWinWidth() * scaleRatio;//设置预览窗口大小
        layoutParams.height = windowNode.getWinHeight() * scaleRatio;
        boundsChangeView.layout((windowNode.getStartX()) * scaleRatio + currentValuePadding,
                (windowNode.getStartY()) * scaleRatio + currentValuePadding,
                (windowNode.getStartX() + windowNode.getWinWidth()) * scaleRatio + currentValuePadding,
                (windowNode.getStartY() + windowNode.getWinHeight()) * scaleRatio + currentValuePadding);
    }

    /**
     * Hit-tests the previews in ascending key order and takes the first hit, which can differ from
     * the topmost drawn window where windows overlap. x gets the scroll offset, y does not. A hit
     * on the selected window returns without an event; a hit on another selects it and posts
     * WindowMsgEvent code 2 with the WindowNode at the same index.
     */
    private void changeSelect(float winX, float winY) {
        for (int i = 0; i < listPreview.size(); i++) {
            BoundsChangeView boundsChangeView = listPreview.valueAt(i).first;
            if (boundsChangeView.isInTheArea(winX + getScrollX(), winY) == 1) {//判断当前点是否处于窗口矩形区域内
                if (nSelect == listPreview.keyAt(i))
                    return;
                if (isMulti) {
                    resetSelectWindow(listPreview.keyAt(i));
                } else {
                    setnSelectNotLayout(listPreview.keyAt(i));
                }
                EventBus.getDefault().post(new WindowMsgEvent(2, listAttach.valueAt(i).first));
                break;
            }
        }
    }

    /**
     * Point from which move deltas are measured; it is only updated after a step of at least one
     * LED pixel, so small moves add up.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * -1 marks no pending press; ACTION_UP uses the press point to pick a window and then resets
     * it.
     */
    private float actionDownX = -1, actionDownY = -1;
    /**
     * True once a move or resize changed the window during the current gesture; ACTION_UP uses it
     * to tell a drag from a tap.
     */
    private boolean changed = false;//是否移动了窗口
    /**
     * Counts presses that began inside the selected window; ACTION_UP treats a release inside it
     * as a tap only when this is non-zero.
     */
    private int touchFlag = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The selected id must have a preview here.
                BoundsChangeView boundsChangeView = listPreview.get(nSelect).first;
                int isInWindow = boundsChangeView.isInTheArea(x + getScrollX(), y);
                if (isInWindow == 1) {
                    touchFlag += 1;
                } else if (isCross) {
                    // A touch outside the selected window writes the typed text back to the item
                    // and hides the editor.
                    removeEditText();
                    changeSelect(x, y);
                    break;
                }
                point = boundsChangeView.isInTheCornerCircle(x, y, getScrollX());//判断是否在松开触点的图形的顶点（旋转、缩放点）
                if (point != -1) {
                    // 8 为移动点，其余为缩放点
                    if (point == 8) {
                        MOVE_OR_ZOOM_STATE = 1;
                    } else
                        MOVE_OR_ZOOM_STATE = 2;
                } else
                    if (isInWindow == 1) {//判断当前点是否处于窗口矩形区域内
                    // A press inside the window but off every handle starts a move.
                    point = 8;
                    MOVE_OR_ZOOM_STATE = 1;
                } else {
                    // A press off the selected window in normal mode detaches the editor without
                    // copying its text to the item, then selects the touched window.
                    if (isShowEditView) {
                        isShowEditView = false;
                        removeView(editText);
                    }
                    changeSelect(x, y);
                }
                // The press point is kept for the release, since a tap outside picks its window
                // from where it started.
                lastX = x;
                actionDownX = x;
                lastY = y;
                actionDownY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!changed) {//如果窗口没移动
                    boundsChangeView = listPreview.get(nSelect).first;
                    if (boundsChangeView != null) {
                        // touchFlag shows the press also began inside, so both press and release
                        // landed in the window.
                        if (boundsChangeView.isInTheArea(x + getScrollX(), y) == 1 && touchFlag != 0) {//判断当前点是否处于窗口矩形区域内
                            // Handled through mHandler message 100, which opens the picker or
                            // calls the listener for picture and video windows.
                            mHandler.obtainMessage(100).sendToTarget();
                        } else {
                            if (actionDownX != -1 && actionDownY != -1)
                                changeSelect(actionDownX, actionDownY);
                        }
                    } else {
                        if (actionDownX != -1 && actionDownY != -1)
                            changeSelect(actionDownX, actionDownY);
                    }
                } else {
                    // Reports the finished drag with the handle index, 8 for a move.
                    EventBus.getDefault().post(new WindowMsgEvent(1, point));
                    changed = false;
                }
                touchFlag = 0;
                MOVE_OR_ZOOM_STATE = 0;
                actionDownX = -1;
                actionDownY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Cross layout windows are not dragged.
                if (isCross) break;
                if (point == -1) break;
                float dX = x - lastX;
                float dY = y - lastY;
                // A step smaller than one LED pixel on both axes is skipped and lastX, lastY stay
                // put, so the next event measures from the same point.
                if (Math.abs(dX) < scaleRatio && Math.abs(dY) < scaleRatio)//移动距离不足一个单位时忽略
                    break;
                // Truncates toward zero: dX 7 at ratio 3 gives offset 2, and dX -7 gives -2.
                int offsetX = (int) (dX / scaleRatio);
                int offsetY = (int) (dY / scaleRatio);

                boundsChangeView = listPreview.get(nSelect).first;
                if (MOVE_OR_ZOOM_STATE == 1) {
                    // The view turns the raw offset into the offset allowed within the preview
                    // bounds; two zeros mean the window does not move.
                    int offsets[] = boundsChangeView.getoffsetXandoffsetY(offsetX, offsetY, borderWith, borderHeight);
                    if (offsets[0] != 0 || offsets[1] != 0) {//窗口移动了
                        // In no-overlap mode the preview list is passed so the view can check the
                        // other windows; once changed is true, later results do not reset it
                        // before the release.
                        if (isNotOverlap) {
                            if (changed) {
                                boundsChangeView.changePosition(offsets[0], offsets[1], borderWith, borderHeight, listPreview, getScrollX());//使窗口的位置按移动的偏移更新位置
                            } else {
                                changed = boundsChangeView.changePosition(offsets[0], offsets[1], borderWith, borderHeight, listPreview, getScrollX());//使窗口的位置按移动的偏移更新位置
                            }
                        } else {
                            // Without the no-overlap check, the move is bounded by the screen in
                            // LED pixels and always counts as a change.
                            boundsChangeView.changePosition(offsets[0], offsets[1], screenWidth, screenHeight);//使窗口的位置按移动的偏移更新位置
                            changed = true;
                        }
                    }
                } else if (MOVE_OR_ZOOM_STATE == 2) {
                    // Same no-overlap split for resizing with the handle chosen on ACTION_DOWN.
                    if (isNotOverlap) {
                        if (changed) {
                            boundsChangeView.changgeFourCoodinatePositionEx(point, offsetX, offsetY, borderWith, borderHeight, listPreview, getScrollX());
                        } else {
                            changed = boundsChangeView.changgeFourCoodinatePositionEx(point, offsetX, offsetY, borderWith, borderHeight, listPreview, getScrollX());
                        }
                    } else {
                        if (changed) {
                            boundsChangeView.changgeFourCoodinatePositionEx(point, offsetX, offsetY, borderWith, borderHeight, screenWidth, screenHeight);
                        } else {
                            changed = boundsChangeView.changgeFourCoodinatePositionEx(point, offsetX, offsetY, borderWith, borderHeight, screenWidth, screenHeight);
                        }
                    }
                }
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }

    private boolean actionMoved;//是否发生移动

    /**
     * Selects the window whose item equals windowItem, without relayout or writing back the
     * editor; no match leaves the selection unchanged.
     */
    public void changeSelect(ItemNode windowItem) {
        for (int i = 0; i < listAttach.size(); i++) {
            if (listAttach.valueAt(i).second.equals(windowItem)) {
                setnSelectNotLayout(listAttach.valueAt(i).first.getId());
                break;
            }
        }
    }

    public void setOnWindowClickListener(OnWindowClickListener onWindowClickListener) {
        this.onWindowClickListener = onWindowClickListener;
    }

    /**
     * Runs on the looper of the creating thread. Message 100 comes from a tap on the selected
     * window, 101 from delayedResetWindow.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<ItemNode> nodeList = (List<ItemNode>) msg.obj;
                    break;
                case 2:

                    break;
                case 100:
                    // Only picture and video items react to a tap.
                    ItemNode itemNode = listAttach.get(nSelect).second;
                    WindowNode windowNode = listAttach.get(nSelect).first;
                    switch (itemNode.getItemType()) {
                        case Video:
                        case Picture:
                            View windowView = (View) listPreview.get(nSelect).first;
                            // Extra mark 1 hands the tap to the listener; otherwise the system
                            // document picker opens with request code 1001, so the result arrives
                            // in the hosting Activity's onActivityResult and the context must be
                            // an Activity.
                            if (itemNode.getExtraMark() == 1) {
                                if (onWindowClickListener != null) {
                                    onWindowClickListener.onWindowClicked(windowView, windowNode.getId());
                                }
                            } else {
                                Intent intent = new Intent();
                                // CATEGORY_OPENABLE limits the choice to documents that can be
                                // opened as a stream.
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                if (itemNode.getItemType() == ItemNode.ItemType.Video) {
                                    intent.setType("video/*");
                                } else if (itemNode.getItemType() == ItemNode.ItemType.Picture) {
                                    intent.setType("image/*");
                                }
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                ((Activity) getContext()).startActivityForResult(intent, 1001);
                            }
                            break;
                    }
                    break;
                case 101:
                    resetWindows();
                    break;
            }
            return false;
        }
    });

    /**
     * Replaces the selected window's view after its item changed: the editor is hidden without
     * saving, and the view is rebuilt and added last. In cross mode with layout pattern 1 the
     * corner masks are removed first and added again after the new view, so they stay on top.
     */
    public void switchItem() {
        if (isShowEditView) {
            removeView(editText);
            isShowEditView = false;
        }
        needLayout = true;
        removeView((View) listPreview.get(nSelect).first);
        listPreview.delete(nSelect);
        if (isCross && programNode.getWindowLayoutPattern() == 1) clearCrossMasks();
        addPreviewWindow(nSelect);
        if (isCross && programNode.getWindowLayoutPattern() == 1) initCrossMasks();
    }

    /**
     * Detaches all previews and corner masks, keeping the background and listAttach, so addWindows
     * can rebuild from the same data.
     */
    public void resetPreviewScreen() {
        if (isShowEditView) {
            removeView(editText);
            isShowEditView = false;
        }
        clearPreviews();
        clearCrossMasks();
    }

    /**
     * Rebuilds every preview with the first key selected and adds the corner masks, which needs
     * the cross-mode list. When refresh is false, the selected window's content is refreshed
     * afterwards.
     */
    public void addWindows(boolean refresh) {
        needLayout = true;
        nSelect = listAttach.keyAt(0);
        listAttach.valueAt(0).first.setSelected(true);
        for (int i = 0; i < listAttach.size(); i++) {
            addPreviewWindow(listAttach.keyAt(i));
        }
        initCrossMasks();
        if (!refresh)
            refreshPreviewContent();
    }

    /**
     * Deletes the window from the model and removes its view, then moves the selection to the
     * first remaining window if it was elsewhere. At least one window must remain. When the
     * removed window was selected, deselectCurrent finds no pair and only the new selection is
     * applied.
     */
    public void removeWindow(long id) {
        listAttach.delete(id);
        removeView((View) listPreview.get(id).first);
        listPreview.delete(id);
        if (nSelect != listAttach.valueAt(0).first.getId()) {
            long nodeId = listAttach.valueAt(0).first.getId();
            if (nSelect == nodeId)
                return;
            if (isShowEditView) {
                isShowEditView = false;
                removeView(editText);
            }
            deselectCurrent();
            nSelect = nodeId;
            listAttach.get(nSelect).first.setSelected(true);
            ((View) listPreview.get(nSelect).first).invalidate();
            needLayout = true;
        }
    }

    /**
     * Clears the selected flag and redraws the old view, skipping any part that was already
     * removed.
     */
    private void deselectCurrent() {
        Pair<WindowNode, ItemNode> oldPair = listAttach.get(nSelect);
        if (oldPair != null) {
            oldPair.first.setSelected(false);
            Pair<BoundsChangeView, ItemNode> oldPreview = listPreview.get(nSelect);
            if (oldPreview != null)
                ((View) oldPreview.first).invalidate();
        }
    }

    /**
     * Removes the last size windows by index from both arrays, which stay aligned while they hold
     * the same ids, then applies the same selection rule as removeWindow.
     */
    public void removeWindows(int size) {
        for (int i = 0; i < size; i++) {
            int index = listAttach.size() - 1;
            listAttach.removeAt(index);
            removeView((View) listPreview.valueAt(index).first);
            listPreview.removeAt(index);

        }
        if (nSelect != listAttach.valueAt(0).first.getId()) {
            long nodeId = listAttach.valueAt(0).first.getId();
            if (nSelect == nodeId)
                return;
            if (isShowEditView) {
                isShowEditView = false;
                removeView(editText);
            }
            deselectCurrent();
            nSelect = nodeId;
            listAttach.get(nSelect).first.setSelected(true);
            ((View) listPreview.get(nSelect).first).invalidate();
            needLayout = true;
        }
    }

    /**
     * Rebuilds the window's view so it is added last and drawn on top, then selects it; setnSelect
     * also writes back an open edit and requests layout.
     */
    public void resetSelectWindow(long id) {
        removeView((View) listPreview.get(id).first);
        listPreview.delete(id);
        addPreviewWindow(id);
        setnSelect(id);
    }

    /**
     * Rebuilds the selected window's view in place and requests layout so it gets its bounds.
     */
    public void resetCurrentWindow() {
        removeView((View) listPreview.get(nSelect).first);
        listPreview.delete(nSelect);
        addPreviewWindow(nSelect);
        needLayout = true;
    }

    /**
     * The pair must already be in listAttach, since addPreviewWindow looks the id up there.
     */
    public void addWindow(Pair<WindowNode, ItemNode> longPairAdd) {
        WindowNode windowNode = longPairAdd.first;
        addPreviewWindow(windowNode.getId());
        setnSelect(windowNode.getId());
    }

    /**
     * Same rules as picture windows, but for the program background: a GIF goes through Glide,
     * otherwise a bitmap is fitted to the whole screen size by layout model 0 center, 1 scale, 2
     * stretch or 3 tiled.
     */
    public void setProgramBgSource() {
        if (programNode.getBackgroundPicPath() != null && programNode.getBackgroundPicPath().endsWith("gif")) {
            if (programNode.getBackgroundPicPath().startsWith("pics")) {
                Glide.with(getContext()).load("file:///android_asset/" + programNode.getBackgroundPicPath()).into(programBg);
            } else {
                Glide.with(getContext()).load(programNode.getBackgroundPicPath()).into(programBg);
            }
        } else {
            Bitmap scalePicmap = null;
            switch (programNode.getLayoutModel()) {
                case 0:
                    scalePicmap = BitmapUtil.center(programNode.getBackgroundPicPath(), screenWidth,
                            screenHeight);
                    break;
                case 1:
                    scalePicmap = BitmapUtil.scale(programNode.getBackgroundPicPath(), screenWidth,
                            screenHeight);
                    break;
                case 2:
                    scalePicmap = BitmapUtil.stretch(programNode.getBackgroundPicPath(), screenWidth,
                            screenHeight);
                    break;
                case 3:
                    scalePicmap = BitmapUtil.tiled(programNode.getBackgroundPicPath(), screenWidth, screenHeight);
                    break;
            }
            Glide.with(getContext()).load(scalePicmap).into(programBg);
        }
    }

    /**
     * Applies each window's transparency: non-text views get no background or black, as in
     * setNewView, and text windows go through refreshPreviewContent. Index i is used for both
     * arrays.
     */
    public void setWindowTrans() {
        for (int i = 0; i < listAttach.size(); i++) {
            ItemNode itemNode = listAttach.valueAt(i).second;
            View view = (View) listPreview.valueAt(i).first;
            if (itemNode.getItemType() == ItemNode.ItemType.Text) {//文本的透明背景设置，需要重新创建
                refreshPreviewContent();
            } else {
                if (itemNode.getTransEnable() == 1) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    public void setNeedLayout(boolean needLayout) {
        this.needLayout = needLayout;
    }

    /**
     * True when the selected window holds a text item.
     */
    public boolean isEditTextItem() {
        return listAttach.get(nSelect).second.getItemType() == ItemNode.ItemType.Text;
    }


    public boolean isShowEditView() {
        return isShowEditView;
    }

    private boolean isCross;
    /**
     * When true, moves and resizes pass the preview list so a window is checked against the
     * others; otherwise only the screen bounds them.
     */
    private boolean isNotOverlap;

    public void setNotOverlap(boolean notOverlap) {
        isNotOverlap = notOverlap;
    }

    /**
     * Sends message 100 with the count in arg1 when more than one touch was counted, then sets the
     * count back to 0 for the next run.
     */
    public class TouchEventCountThread implements Runnable {
        int touchCount = 0;
        boolean isLongClick = false;

        @Override
        public void run() {
            Message message = new Message();
            message.what = 100;
            if (touchCount > 1) {//多次触摸事件
                message.arg1 = touchCount;
                mHandler.sendMessage(message);
            }
            touchCount = 0;
        }
    }
}
