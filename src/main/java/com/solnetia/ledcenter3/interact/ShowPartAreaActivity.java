/*
 * Lets the user define rectangular areas on a preview of an LED screen program, one editable table
 * row per area, and stores them per screen. onCreate loads the program and screen from the
 * database using the ProgramEntity in the intent, clamps each window to the screen, picks an
 * integer zoom for the PreviewScreen and then calls readMaskData, which rebuilds the rows from the
 * saved file. Each row mirrors one mask in the preview by index: addTableRow and deleteTableRow
 * change both together, and every edit in a row pushes its four numbers to the matching mask. The
 * right header button writes the preview's mask string back to disk through saveMaskData.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.KeyboardFrameLayout;
import com.solnetia.ledcenter3.view.PreviewScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShowPartAreaActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, OnFragmentInteractionListener, KeyboardFrameLayout.KeyboardLayoutListener, PreviewScreen.OnWindowClickListener{

    private ProgramNode programNode;
    private ScreenNode screenNode;
    private DaoSession daoSession;

    /**
     * Base directory for saved areas; saveMaskData and readMaskData append the screen id as a
     * subdirectory that holds showPartArea.txt.
     */
    public static final String showPartAreaPath= MyApplication.APP_ROOT_DIR+"/ledsystem/partAreaFile/";

    /**
     * Window id mapped to that window and its first item; handed to the preview, and windows
     * without items are left out.
     */
    private LongSparseArray<Pair<WindowNode, ItemNode>> windowsData=new LongSparseArray<>();
    /**
     * First item of the window at the intent's window index, or null if that window has no items.
     */
    private ItemNode currentItem;

    /**
     * Number of area rows in the table; also the 1-based label of the newest row and the source of
     * the index for the last row and mask.
     */
    private int rowCount=0;

    /**
     * Assigned by the view binding during ButterKnife.bind, so package-private and unset before
     * that call.
     */
    HeaderView header;

    PreviewScreen preview;

    TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_part_area);

        ButterKnife.bind(this);
        header.setListener(this);

        daoSession = MyApplication.getInstances().getDaoSession();
        ProgramEntity pe = (ProgramEntity) getIntent().getSerializableExtra("ProgramEntity");

        if (pe != null) {
            programNode = daoSession.getProgramNodeDao().load(pe.getProgramId());

            if (programNode != null) {
                screenNode = daoSession.getScreenNodeDao().load(pe.getScreenId());
                // Remembers this screen under the preference key screen_id_last.
                PreferenceUtil.commitLong(this, "screen_id_last", screenNode.getNodeId());

                List<WindowNode> windowNodes = programNode.getWindowNodes();

                if (windowNodes != null && !windowNodes.isEmpty()) {

                    WindowNode windowNode;
                    List<ItemNode> itemNodes;

                    for (int i = 0; i < windowNodes.size(); i++) {

                        windowNode = windowNodes.get(i);
                        // Clamped before being stored so the preview only receives windows that
                        // fit the screen.
                        adjustWindowSize(windowNode);

                        itemNodes = windowNode.getItemNodes();
                        if (itemNodes != null && !itemNodes.isEmpty()) {
                            windowsData.append(windowNode.getId(), Pair.create(windowNode, itemNodes.get(0)));
                            if (i == pe.getWindowIndex()) {
                                currentItem = itemNodes.get(0);
                            }
                        }
                    }
                }


                // The width leaves room for the 20px padding on each side set below; the height is
                // a quarter of the display, and defaultScale is 64dp in pixels.
                int widthScreen = getResources().getDisplayMetrics().widthPixels - 40;
                int heightScreen = getResources().getDisplayMetrics().heightPixels / 4;
                int defaultScale = (int) (64 * MyApplication.density);

                // Each scale is how many times the LED screen fits the given pixel size, cast down
                // to int. Example on a 1080x1920 display at density 3 with a 128x32 screen:
                // widthScale 8 (1040/128), heightScale 15 (480/32), defaultScale2 6 (192/32).
                int widthScale = (int) getScale(widthScreen, screenNode.getScreenWidth());
                int heightScale = (int) getScale(heightScreen, screenNode.getScreenHeight());
                int defaultScale2 = (int) getScale(defaultScale, screenNode.getScreenHeight());

                int scaleTemp;

                // When the screen fits across, the zoom is the smaller of the width and height
                // fits unless the 64dp value is at least as large; the example takes 8 since 8 >
                // 6. When it does not fit across, the zoom starts at the 64dp value and switches
                // to the height fit, clamped to 1..4, if that scaled width still fits.
                if (widthScale >= 1) {
                    if (defaultScale2 < 1) {
                        scaleTemp = Math.max(1, widthScale <= heightScale ? widthScale : heightScale);
                    } else {
                        if (widthScale > defaultScale2) {
                            scaleTemp = Math.max(1, widthScale <= heightScale ? widthScale : heightScale);
                        } else {
                            scaleTemp = defaultScale2;
                        }
                    }
                } else {
                    scaleTemp = defaultScale2 < 1 ? 1 : defaultScale2;
                    if (heightScale > 4) {
                        heightScale = 4;
                    } else if(heightScale < 1){
                        heightScale = 1;
                    }


                    if ( screenNode.getScreenWidth()*heightScale <= widthScreen) {
                        scaleTemp = heightScale;
                    }
                }

                preview.setPreviewScreenMulti(screenNode.getFontLibraryEncode(), pe.getWindowIndex(),
                        screenNode.getColorModel(), scaleTemp, programNode, windowsData,
                        screenNode.getScreenWidth(), screenNode.getScreenHeight(), screenNode.getId(),0);
                preview.setBackgroundResource(R.drawable.bg_preview);
                preview.setKeyboardListener(this);
                preview.setOnWindowClickListener(this);

                // Sets horizontal alignment 1 on the current colorful-text item only when the
                // scaled screen fits across and the program has no screen id.
                if (screenNode.getScreenWidth() * scaleTemp <= widthScreen
                        && programNode.getScreenId() == null
                        && currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt) {

                    currentItem.setHAlign((short) 1);
                }


                // The preview is the scaled screen plus 40px for the 20px padding per side; the
                // example gives 1064 x 296.
                FrameLayout.LayoutParams pnsParams = new FrameLayout.LayoutParams(
                        screenNode.getScreenWidth() * scaleTemp + 40,
                        screenNode.getScreenHeight() * scaleTemp + 40);

                preview.setLayoutParams(pnsParams);
                preview.setPadding(20, 20, 20, 20);
            }

            header.setTitle(pe.getProgramName());
        }

        // Builds the area rows and their masks from this screen's saved file, or one zero row if
        // no file exists.
        readMaskData();

        System.out.println(""+screenNode.getId());
    }

    /**
     * Bound by the view binding to the add and delete buttons; new rows start at 0,0,0,0.
     */
    void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_showPartArea:
                addTableRow(0,0,0,0);
                break;
            case R.id.btn_delete_showPartArea:
                deleteTableRow();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                // Back first closes an open edit text in the preview and stays on the screen; only
                // a later press leaves.
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                    return;
                }
                onBackPressed();
                break;
            case R.id.btn_right_header:

                // Areas are saved only through the right header button; leaving by back does not
                // write them.
                saveMaskData();

                finish();

                break;


        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Object object) {

    }

    @Override
    public void onKeyboardStateChanged(boolean open, int keyboardHeight) {

    }

    /**
     * If a window runs past the bottom or right edge, it is stretched to the full screen size on
     * that axis and moved to 0; e.g. screen height 32 with startY 10 and height 30 gives 40 > 32,
     * so height becomes 32 and startY 0. Windows that fit are unchanged.
     */
    private void adjustWindowSize(WindowNode windowTemp) {
        if (windowTemp.getWinHeight() + windowTemp.getStartY() >
                screenNode.getScreenHeight()) {

            windowTemp.setWinHeight(
                    screenNode.getScreenHeight());
            windowTemp.setStartY(0);
        }

        if (windowTemp.getWinWidth() + windowTemp.getStartX() >
                screenNode.getScreenWidth()) {

            windowTemp.setWinWidth(screenNode.getScreenWidth());
            windowTemp.setStartX(0);
        }
    }

    @Override
    public void onWindowClicked(View v, long windowId) {

    }

    // Integer ratio, plus 0.5 when the exact ratio rounds up
    private float getScale(int widthScreen, int screenWidth) {

        // Example 1200 / 256: scale1 4.6875, scale2 4, scale3 5, so 4.5 is returned; 1100 / 256
        // gives 4. Callers cast to int, which drops the 0.5. A zero screenWidth makes the integer
        // division throw ArithmeticException.
        float scale1 = (float) widthScreen / screenWidth;

        int scale2 = widthScreen / screenWidth;

        int scale3 = (int) (scale1 + 0.5f);

        return scale3 > scale2 ? scale2 + 0.5f : scale2;
    }

    /**
     * Appends one row to the table and one mask to the preview, in that order, so row n matches
     * mask n-1.
     */
    public void addTableRow(int x,int y,int width,int height) {

        View row = this.getLayoutInflater().inflate(R.layout.item_row_show_part_area, null);

        table.addView(row);

        rowCount++;

        TextView number = (TextView) row.findViewById(R.id.tv_number_row_showPartArea);
        number.setText(rowCount+"");

        EditText et_x = (EditText) row.findViewById(R.id.et_x_row_showPartArea);
        EditText et_y = (EditText) row.findViewById(R.id.et_y_row_showPartArea);
        EditText et_width = (EditText) row.findViewById(R.id.et_width_row_showPartArea);
        EditText et_height = (EditText) row.findViewById(R.id.et_height_row_showPartArea);

        // Initial values are set before the watcher is attached, so they do not push an update for
        // a mask that addPreviewScreenMask has not created yet.
        et_x.setText(x+"");
        et_y.setText(y+"");
        et_width.setText(width+"");
        et_height.setText(height+"");

        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The row finds its mask index from its own number label, label 3 meaning mask 2;
                // the same watcher serves all four fields and resends all four values on each
                // change.
                int position= Integer.parseInt(number.getText().toString())-1;

                int x=0;
                int y=0;
                int width=0;
                int height=0;

                // An empty field counts as 0.
                if(!et_x.getText().toString().equals(""))
                    x=Integer.parseInt(et_x.getText().toString());

                if(!et_y.getText().toString().equals(""))
                    y=Integer.parseInt(et_y.getText().toString());

                if(!et_width.getText().toString().equals(""))
                    width=Integer.parseInt(et_width.getText().toString());

                if(!et_height.getText().toString().equals(""))
                    height=Integer.parseInt(et_height.getText().toString());

                preview.updatePreviewScreenMask(position,x,y,width,height);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        et_x.addTextChangedListener(textWatcher);
        et_y.addTextChangedListener(textWatcher);
        et_width.addTextChangedListener(textWatcher);
        et_height.addTextChangedListener(textWatcher);

        // Uses the method's arguments, not the watcher's locals of the same names.
        preview.addPreviewScreenMask(x,y,width,height);

    }

    public void deleteTableRow(){
        // At least one row always remains.
        if(rowCount==1)
            return;

        // Removes the newest row, taking the table's child at rowCount-1 as that row, and the mask
        // at the same index.
        View row=table.getChildAt(rowCount-1);
        table.removeView(row);

        preview.deletePreviewScreenMask(rowCount-1);

        rowCount--;
    }

    private void saveMaskData(){
        // Writes under a directory named by the screen id, creating it if needed, and overwrites
        // showPartArea.txt with the preview's whole mask string in the platform default charset.
        // Errors are only printed, so the activity still finishes afterwards.
        File file=new File(showPartAreaPath+screenNode.getId());

        if(!file.exists())
            file.mkdirs();

        FileOutputStream fos=null;
        try {
            fos=new FileOutputStream(file+"/showPartArea.txt");

            fos.write(preview.getPreviewScreenMask().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void readMaskData(){
        // A single zero row is created only when the file is absent; otherwise each saved area
        // becomes a row.
        File file=new File(showPartAreaPath+screenNode.getId()+"/showPartArea.txt");
        if(!file.exists())
        {
            addTableRow(0,0,0,0);
            return;
        }

        FileInputStream fis=null;
        try {
            // Reads the whole file with one read into a buffer of its length; whitespace around
            // the text is trimmed.
            byte[] data=new byte[(int)file.length()];
            fis=new FileInputStream(file);
            fis.read(data);

            String string=new String(data,"UTF-8").trim() ;

            System.out.println(string);

            // Skip the two-character prefix, then rows are "x,y,width,height" separated by ';'
            String[] rowDatas=string.substring(2).split(";");

            for(int i=0;i<rowDatas.length;i++)
            {
                String rowData=rowDatas[i];
                // Each row needs four comma-separated integers; the first row that fails to parse
                // ends the loop through the catch, keeping the rows already added.
                String[] numberData=rowData.split(",");
                addTableRow(Integer.parseInt(numberData[0]),Integer.parseInt(numberData[1]),
                        Integer.parseInt(numberData[2]),Integer.parseInt(numberData[3]));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fis!=null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
