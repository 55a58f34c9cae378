/*
 * Edits the position, size and border settings stored in a WindowNode, keeping them within the
 * size of a ScreenNode. newInstance stores both nodes in the fragment arguments and onCreate reads
 * them back. onCreateView fills spinners with values in steps of 4 and then selects the node's
 * current values, pulled back to fit the screen. Each listener writes the user's choice straight
 * into that same WindowNode and reports it to the host through the listener taken in onAttach. The
 * start and size handlers check each other and shrink the size when start plus size would run past
 * the screen edge.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowSettingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These are package-private rather than private so that WindowSettingFragment_ViewBinding, in
     * the same package, can assign them during ButterKnife.bind.
     */
    Spinner startX;
    Spinner startY;
    Spinner width;
    Spinner height;
    Spinner border;
    RadioGroup orientation;
    RadioGroup speed;
    CheckBox red;
    CheckBox doubleColor;
    RadioButton clockWise;
    RadioButton antiClockWise;
    RadioButton fast;
    RadioButton middle;
    RadioButton slow;

    /**
     * Changes are made to this object in place, and the same instance is passed to the host on
     * every notification.
     */
    private WindowNode windowNode;
    private ScreenNode screenNode;
    private OnFragmentInteractionListener mListener;

    public WindowSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Both nodes have to be serializable, because they travel in the arguments Bundle and are read
     * back in onCreate.
     */
    public static WindowSettingFragment newInstance(WindowNode wn, ScreenNode sn) {
        WindowSettingFragment fragment = new WindowSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, wn);
        args.putSerializable(ARG_PARAM2, sn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the nodes stay null. onCreateView then skips all spinner setup and the
        // views are left empty.
        if (getArguments() != null) {
            windowNode = (WindowNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_window_setting, container, false);
        ButterKnife.bind(this, rootView);
        // The adapters must be set before the setSelection calls below, because those calls choose
        // positions within the adapters' lists.
        if(windowNode != null && screenNode != null){
            initStartXSpinner();
            initStartYSpinner();
            initWidthSpinner();
            initHeightSpinner();
            initBorderSpinner();
            initBorderEffects();

            // The startX list holds 0, 4, … up to screenWidth-8, so a value's index is value/4.
            // For a width-64 screen and a stored startX of 60, 64 < 68, so index (64-8)/4 = 14 is
            // chosen. That is value 56, the last start that still leaves room for the minimum
            // width of 8.
            if(screenNode.getScreenWidth() < windowNode.getStartX() + 8)
                startX.setSelection((screenNode.getScreenWidth() - 8) / 4);
            else
                startX.setSelection(windowNode.getStartX() / 4);

            if(screenNode.getScreenHeight() < windowNode.getStartY() + 8)
                startY.setSelection((screenNode.getScreenHeight() - 8) / 4);
            else
                startY.setSelection(windowNode.getStartY() / 4);

            // The width list starts at 8 in steps of 4, so a value's index is (value-8)/4. A
            // stored width larger than the screen selects the last entry, which equals the screen
            // width. This check compares the width with the screen only and ignores startX.
            if(screenNode.getScreenWidth() < windowNode.getWinWidth())
                width.setSelection((screenNode.getScreenWidth() - 8) / 4);
            else
                width.setSelection((windowNode.getWinWidth() - 8) / 4);

            if(screenNode.getScreenHeight() < windowNode.getWinHeight())
                height.setSelection((screenNode.getScreenHeight() - 8) / 4);
            else
                height.setSelection((windowNode.getWinHeight() - 8) / 4);
            // The border index is used directly as the spinner position, matching the order of the
            // BorderTypes string array.
            border.setSelection(windowNode.getBorderType());
        }

        return rootView;
    }

    private void initBorderEffects() {
        // Orientation 0 selects clockwise. Any other value selects anticlockwise.
        if(windowNode.getPlayOrientation() == 0)
            orientation.check(R.id.rb_cw_winSetting);
        else
            orientation.check(R.id.rb_acw_winSetting);
        orientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

            }
        });

        // Speed 0 selects fast and 1 selects middle. Any other value falls through to slow.
        if(windowNode.getPlaySpeed() == 0)
            speed.check(R.id.rb_fs_winSetting);
        else if(windowNode.getPlaySpeed() == 1)
            speed.check(R.id.rb_ms_winSetting);
        else
            speed.check(R.id.rb_ss_winSetting);
        speed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

            }
        });

        // winColor: bit 0 = red, bit 1 = double colour
        switch (windowNode.getWinColor()){
            // A winColor outside 0–3 matches no case, so both boxes keep their layout defaults.
            case 0:
                red.setChecked(false);
                doubleColor.setChecked(false);
                break;
            case 1:
                red.setChecked(true);
                doubleColor.setChecked(false);
                break;
            case 2:
                red.setChecked(false);
                doubleColor.setChecked(true);
                break;
            case 3:
                red.setChecked(true);
                doubleColor.setChecked(true);
                break;
        }
        red.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new value combines this box with the current state of the other box. For
                // example, red on with double off gives 1, and red on with double on gives 3.
                if(isChecked) {         //1, 3
                    if(doubleColor.isChecked())
                        windowNode.setWinColor((short)3);
                    else
                        windowNode.setWinColor((short)1);
                }
                else {                  //0, 2
                    if(doubleColor.isChecked())
                        windowNode.setWinColor((short)2);
                    else
                        windowNode.setWinColor((short)0);
                }
                // The host is notified only while attached, because onDetach sets mListener to
                // null.
                if(mListener != null)
                    mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
            }
        });
        doubleColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This mirrors the red handler. Double colour supplies bit 1 and the red box's
                // current state supplies bit 0.
                if(isChecked) {         //2, 3
                    if(red.isChecked())
                        windowNode.setWinColor((short)3);
                    else
                        windowNode.setWinColor((short)2);
                }
                else {                  //0, 1
                    if(red.isChecked())
                        windowNode.setWinColor((short)1);
                    else
                        windowNode.setWinColor((short)0);
                }
                if(mListener != null)
                    mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
            }
        });
    }

    /**
     * The spinner position is taken as the border type, so the BorderTypes array order decides
     * which number is stored.
     */
    private void initBorderSpinner() {
        String[] bt = getResources().getStringArray(R.array.BorderTypes);
        List<String> borders = Arrays.asList(bt);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.simple_spinner_item_wrap, borders);
        border.setAdapter(adapter);
        border.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // border type 0 has no effects to configure
                if(i == 0){
                    // With border type 0, every orientation, speed and colour control is disabled.
                    // Their stored values in the node are left unchanged.
                    clockWise.setEnabled(false);
                    antiClockWise.setEnabled(false);
                    fast.setEnabled(false);
                    middle.setEnabled(false);
                    slow.setEnabled(false);
                    red.setEnabled(false);
                    doubleColor.setEnabled(false);
                }
                else{
                    clockWise.setEnabled(true);
                    antiClockWise.setEnabled(true);
                    fast.setEnabled(true);
                    middle.setEnabled(true);
                    slow.setEnabled(true);
                    red.setEnabled(true);
                    doubleColor.setEnabled(true);
                }
                // changed is computed before setBorderType overwrites the old value. Because of
                // that, an initial selection that equals the stored type does not notify the host.
                boolean changed = i != windowNode.getBorderType();
                windowNode.setBorderType((short)i);
                if(changed && mListener != null)
                    mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initStartXSpinner(){
        List<Integer> startXs = new ArrayList<>();
        // This yields 0, 4, … up to screenWidth-8, leaving room for the minimum width of 8. A
        // screen narrower than 8 gives an empty list.
        for(int i = 0; i <= screenNode.getScreenWidth() - 8; i += 4){
            startXs.add(i);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(),
                R.layout.simple_spinner_item_wrap, startXs);
        startX.setAdapter(adapter);
        startX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast unboxes the Integer held by the adapter. Comparing it with the node
                // means a selection that matches the stored start is ignored.
                int sX = (int)startX.getSelectedItem();
                if(sX != windowNode.getStartX()){
                    // Shrinks the width so the window ends at the screen edge. For example, sX 40,
                    // width 32 and screen 64 give 72 > 64, so index (64-40-8)/4 = 4 is selected,
                    // which is width 24.
                    if(sX + (int)width.getSelectedItem() > screenNode.getScreenWidth())
                        width.setSelection((screenNode.getScreenWidth() - sX - 8) / 4);
                    windowNode.setStartX(sX);
                    // The width is read back from the spinner after any shrinking, so the node
                    // receives the value actually shown.
                    windowNode.setWinWidth((int)width.getSelectedItem());
                    if(mListener != null)
                        mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initStartYSpinner(){
        List<Integer> startYs = new ArrayList<>();
        // This is the vertical counterpart of the startX list: 0, 4, … up to screenHeight-8.
        for(int i = 0; i <= screenNode.getScreenHeight() - 8; i += 4){
            startYs.add(i);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(),
                R.layout.simple_spinner_item_wrap, startYs);
        startY.setAdapter(adapter);
        startY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int sY = (int)startY.getSelectedItem();
                if(sY != windowNode.getStartY()){
                    // Shrinks the height so sY plus height equals the screen height. For example,
                    // sY 16 on a height-32 screen gives index (32-16-8)/4 = 2, which is height 16.
                    if(sY + (int)height.getSelectedItem() > screenNode.getScreenHeight())
                        height.setSelection((screenNode.getScreenHeight() - sY - 8) / 4);
                    windowNode.setStartY(sY);
                    windowNode.setWinHeight((int)height.getSelectedItem());
                    if(mListener != null)
                        mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initWidthSpinner() {
        List<Integer> widths = new ArrayList<>();
        // This yields 8, 12, … up to the screen width, so the last entry equals the full width.
        for (int i = 8; i <= screenNode.getScreenWidth(); i += 4) {
            widths.add(i);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(),
                R.layout.simple_spinner_item_wrap, widths);
        width.setAdapter(adapter);
        width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int winW = (int)width.getSelectedItem();
                // When the shrinking below changes the selection, this handler fires again with
                // the smaller value. That value already equals the node's width, so the guard ends
                // the repeat.
                if(winW != windowNode.getWinWidth()){
                    int startX1 = (int)startX.getSelectedItem();
                    // For example, startX 16 on a width-64 screen with a chosen width of 56 gives
                    // 72 > 64. Index (64-16-8)/4 = 10 is then selected, which is width 48.
                    if(startX1 + winW > screenNode.getScreenWidth())
                        width.setSelection((screenNode.getScreenWidth() - startX1 - 8) / 4);
                    windowNode.setWinWidth((int)width.getSelectedItem());
                    if(mListener != null)
                        mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initHeightSpinner() {
        List<Integer> heights = new ArrayList<>();
        // This is the vertical counterpart of the width list: 8, 12, … up to the screen height.
        for (int i = 8; i <= screenNode.getScreenHeight(); i += 4) {
            heights.add(i);
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getContext(),
                R.layout.simple_spinner_item_wrap, heights);
        height.setAdapter(adapter);
        height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int winH = (int)height.getSelectedItem();
                if(winH != windowNode.getWinHeight()){
                    int startY1 = (int)startY.getSelectedItem();
                    // Same clamp as the width handler, applied to startY and the screen height.
                    if(startY1 + winH > screenNode.getScreenHeight())
                        height.setSelection((screenNode.getScreenHeight() - startY1 - 8) / 4);
                    windowNode.setWinHeight((int)height.getSelectedItem());
                    if(mListener != null)
                        mListener.onFragmentInteraction(WindowSettingFragment.this, windowNode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement OnFragmentInteractionListener, otherwise attaching
        // fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners that fire after detach see null and skip the notification.
        mListener = null;
    }
}
