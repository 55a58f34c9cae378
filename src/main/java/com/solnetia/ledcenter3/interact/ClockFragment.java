/*
 * Edits the clock settings of one ItemNode and reports each change to the hosting activity.
 * onCreate reads the ItemNode and ScreenNode back from the arguments. onCreateView binds the
 * views, fills the spinners, switch, color swatch and text field from the node, and then installs
 * listeners. Most listeners write straight into the shared itemNode and then call notifyWindow,
 * which sends an ItemNodeMsgEvent carrying that node to mListener; mListener is set in onAttach
 * and cleared in onDetach. The date, time, color and time-zone controls open PopupWindows whose
 * controls write into the same node.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.solnetia.ledcenter3.BaseFragment;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.ColorsPickAdapter;
import com.solnetia.ledcenter3.interact.event_entity.BaseMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.listener.ChangedTextWatcher;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClockFragment extends BaseFragment{
    /**
     * Bundle keys shared by newInstance, which writes the two nodes, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @BindView(R.id.tv_timezone_clock)
    TextView timezone;
    @BindView(R.id.spinner_textSize_clock)
    Spinner textSize;
    @BindView(R.id.spinner_pattern_clock)
    Spinner pattern;
    @BindView(R.id.tv_color_clock)
    TextView color;
    @BindView(R.id.et_content_editClock)
    EditText etContent;
    @BindView(R.id.sw_tranBg_clock)
    Switch trans;
    /**
     * The fragment's ItemNode.
     */
    private ItemNode itemNode;
    private ScreenNode screenNode;
    private OnFragmentInteractionListener mListener;

    /**
     * Date patterns from the datePattern resource; the pattern spinner shows one more entry than
     * this array holds.
     */
    String[] patterns;
    /**
     * Device default zone, set in onCreateView; used to render the pattern previews and as the
     * local side of every offset calculation.
     */
    private TimeZone tz;

    public ClockFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the ItemNode.
     * @param param2 the ScreenNode.
     * @return A new instance of fragment ClockFragment.
     */
    public static ClockFragment newInstance(ItemNode param1, ScreenNode param2) {
        // Both nodes go into the arguments Bundle as Serializable, so onCreate can recover them
        // whenever the fragment is recreated.
        ClockFragment fragment = new ClockFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments itemNode stays null, and onCreateView dereferences it straight away,
        // so creating the fragment through newInstance is required.
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        ButterKnife.bind(this,view);
        // Must run before initPattern, which formats its previews in this zone.
        tz = TimeZone.getDefault();
        initPattern();
        initTextSize();
        initParams();
        // Paints the swatch on the color label with the node's stored text color.
        setLabelColor(itemNode.getTxtColor(), color);
        timezone.setText(itemNode.getTimeZone());
        // Caps the clock's text content at 10 characters.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        etContent.setText(itemNode.getTxtContent());
        // The watcher is added after setText, so filling in the stored content does not echo an
        // event back to the host.
        etContent.addTextChangedListener(new ChangedTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                itemNode.setTxtContent(s.toString());
                notifyWindow();
            }
        });
        return view;
    }

    private void initParams() {
        // The node stores this flag as 1 or 0. The switch's checked listener is already installed
        // by ButterKnife.bind, so turning it on here runs onCBCC, which sends an event during
        // creation.
        trans.setChecked(itemNode.getTransEnable()==1);
    }

    private void initTextSize() {
        String[] array = getResources().getStringArray(R.array.TxtTextSize);
        List<String> list = Arrays.asList(array);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item_wrap, list);
        textSize.setAdapter(adapter);
        // The spinner position is found by matching the node's size, as a string, against the
        // resource entries.
        textSize.setSelection(list.indexOf(String.valueOf(itemNode.getTxtSize())),true);
        textSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The selected entry is parsed back to an int, so every TxtTextSize entry must be
                // an integer string or Integer.valueOf throws NumberFormatException.
                itemNode.setTxtSize(Integer.valueOf((String) textSize.getSelectedItem()));
                notifyWindow();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends event code 4096 with the current node. It does nothing while the fragment is detached.
     */
    private void notifyWindow() {
        if (mListener != null) {
            ItemNodeMsgEvent event = new ItemNodeMsgEvent(4096, itemNode);
            mListener.onFragmentInteraction(this, event);
        }
    }

    /**
     * Lets the caller choose the event code; the node is filled in here before sending.
     */
    private void notifyWindow(ItemNodeMsgEvent event) {
        if (mListener != null) {
            event.setItemNode(itemNode);
            mListener.onFragmentInteraction(this, event);
        }
    }

    /**
     * Builds one preview string per pattern by appending " HH:mm" and formatting the current time
     * in tz with the US locale. For example, a pattern "MM/dd" is formatted as "MM/dd HH:mm". One
     * more entry with the Chinese pattern and locale is appended last. The list position is the
     * index stored in the node as timePattern. Also called after a time-zone commit, which
     * rebuilds the adapter and reselects the stored pattern.
     */
    private void initPattern() {
        patterns = getResources().getStringArray(R.array.datePattern);
        Date now = new Date();
        List<String> dates = new ArrayList<>();

        for (String p : patterns) {
            // Preview the current time in each pattern
            SimpleDateFormat format = new SimpleDateFormat(p + " HH:mm", Locale.US);
            format.setTimeZone(tz);
            dates.add(format.format(now));
        }
        // Extra pattern formatted with Locale.CHINA; it always takes the last spinner position,
        // index patterns.length.
        String CHINA = "yyyy年MM月dd日 EEEE";
        SimpleDateFormat format = new SimpleDateFormat(CHINA + " HH:mm", Locale.CHINA);
        format.setTimeZone(tz);
        dates.add(format.format(now));

        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_wrap, dates);
        pattern.setAdapter(adapter);
        // The stored timePattern is used directly as the spinner position.
        pattern.setSelection(itemNode.getTimePattern(),true);
        pattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position is stored as a short index into the preview list built above.
                itemNode.setTimePattern((short) position);
                notifyWindow();
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * checkbox check changed listener
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,final boolean isChecked) {
            short value = (short) (isChecked ? 1 : 0);
            switch (buttonView.getId()) {
                case R.id.cb_24_clock:
                    itemNode.setTweentyFour(value);
                    break;
                case R.id.cb_h_clock:
                    itemNode.setHour(value);
                    break;
                case R.id.cb_m_clock:
                    itemNode.setMin(value);
                    break;
                case R.id.cb_s_clock:
                    itemNode.setSec(value);
                    break;
                case R.id.cb_indicator_clock:
                    itemNode.setTimeHand(value);
                    break;
                case R.id.cb_graduation_clock:
                    itemNode.setTimeDegree(value);
                    break;
                case R.id.cb_2y_clock:
                    itemNode.setTwoDigitYear(value);
                    break;
                case R.id.cb_y_clock:
                    itemNode.setYear(value);
                    break;
                case R.id.cb_M_clock:
                    itemNode.setMonth(value);
                    break;
                case R.id.cb_d_clock:
                    itemNode.setDay(value);
                    break;
                case R.id.cb_e_clock:
                    itemNode.setWeek(value);
                    break;
                case R.id.cb_multiline_clock:
                    itemNode.setBranch(value);
                    break;
            }
            notifyWindow();
        }
    };

    /**
     * For the transparent-background switch it stores the flag as 1 or 0 and sends event code 1
     * through the overload, returning before the code below runs.
     */
    @OnCheckedChanged({R.id.sw_tranBg_clock})
    void onCBCC(CompoundButton view, boolean checked) {
        switch (view.getId()) {
            case R.id.sw_tranBg_clock:
                itemNode.setTransEnable((short) (checked ? 1 : 0));
                notifyWindow(new ItemNodeMsgEvent(1));
                return;
        }
        if(!view.isPressed())
            return;
        switch (view.getId()) {
            case R.id.sw_tranBg_clock:
                break;
        }
        notifyWindow();
    }

    /**
     * Each of the four bound views opens its own popup, anchored on the clicked view.
     */
    @OnClick({R.id.btn_date_clock, R.id.btn_time_clock, R.id.tv_color_clock, R.id.tv_timezone_clock})
    void onTVClick(View view) {
        switch (view.getId()) {
            case R.id.btn_date_clock:
                showDateCheck(view);
                break;
            case R.id.btn_time_clock:
                showTimeCheck(view);
                break;
            case R.id.tv_color_clock:
                showColorPicker(view);
                break;
            case R.id.tv_timezone_clock:
                showTimeZone(view);
                break;
        }
    }

    /**
     * Time popup, placed above the anchor by calculatePopWindowPos. The listener is attached
     * before the boxes are initialised from the node, so each box whose state changes here fires
     * checkedChangeListener. That writes the same value back and sends an event.
     */
    private void showTimeCheck(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.window_time, null, false);
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        int[] xy = calculatePopWindowPos(anchor, view);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
        CheckBox cb_24, cb_h, cb_m, cb_s, cb_indicator, cb_graduation;
        cb_24 = (CheckBox) view.findViewById(R.id.cb_24_clock);
        cb_h = (CheckBox) view.findViewById(R.id.cb_h_clock);
        cb_m = (CheckBox) view.findViewById(R.id.cb_m_clock);
        cb_s = (CheckBox) view.findViewById(R.id.cb_s_clock);
        cb_indicator = (CheckBox) view.findViewById(R.id.cb_indicator_clock);
        cb_graduation = (CheckBox) view.findViewById(R.id.cb_graduation_clock);

        cb_24.setOnCheckedChangeListener(checkedChangeListener);
        cb_h.setOnCheckedChangeListener(checkedChangeListener);
        cb_m.setOnCheckedChangeListener(checkedChangeListener);
        cb_s.setOnCheckedChangeListener(checkedChangeListener);
        cb_indicator.setOnCheckedChangeListener(checkedChangeListener);
        cb_graduation.setOnCheckedChangeListener(checkedChangeListener);

        cb_24.setChecked(itemNode.getTweentyFour()==1);
        cb_h.setChecked(itemNode.getHour()==1);
        cb_m.setChecked(itemNode.getMin()==1);
        cb_s.setChecked(itemNode.getSec()==1);
        cb_indicator.setChecked(itemNode.getTimeHand()==1);
        cb_graduation.setChecked(itemNode.getTimeDegree()==1);
    }

    /**
     * Date counterpart of showTimeCheck, with the same popup placement and the same
     * listener-before-setChecked order. Initialising a box from the node therefore notifies the
     * host whenever the box's state changes.
     */
    private void showDateCheck(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.window_date, null, false);
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        int[] xy = calculatePopWindowPos(anchor, view);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xy[0], xy[1]);
        CheckBox cb_2y, cb_y, cb_M, cb_d, cb_e, cb_multiline;
        cb_2y = (CheckBox) view.findViewById(R.id.cb_2y_clock);
        cb_y = (CheckBox) view.findViewById(R.id.cb_y_clock);
        cb_M = (CheckBox) view.findViewById(R.id.cb_M_clock);
        cb_d = (CheckBox) view.findViewById(R.id.cb_d_clock);
        cb_e = (CheckBox) view.findViewById(R.id.cb_e_clock);
        cb_multiline = (CheckBox) view.findViewById(R.id.cb_multiline_clock);

        cb_2y.setOnCheckedChangeListener(checkedChangeListener);
        cb_y.setOnCheckedChangeListener(checkedChangeListener);
        cb_M.setOnCheckedChangeListener(checkedChangeListener);
        cb_d.setOnCheckedChangeListener(checkedChangeListener);
        cb_e.setOnCheckedChangeListener(checkedChangeListener);
        cb_multiline.setOnCheckedChangeListener(checkedChangeListener);

        cb_2y.setChecked(itemNode.getTwoDigitYear()==1);
        cb_y.setChecked(itemNode.getYear()==1);
        cb_M.setChecked(itemNode.getMonth()==1);
        cb_d.setChecked(itemNode.getDay()==1);
        cb_e.setChecked(itemNode.getWeek()==1);
        cb_multiline.setChecked(itemNode.getBranch()==1);

    }

    /**
     * Combines the local offset of tz with the node's stored zone string through DateUtil. It
     * returns the zone whose id is "GMT" followed by the adjusted value.
     */
    private TimeZone getTimeZone() {
        String displayName = tz.getDisplayName(false, java.util.TimeZone.SHORT);
        Log.e("strTz",displayName);
        String adValue = DateUtil.getAjustTimeZoneValue(DateUtil.getLocalOffset(tz).toCharArray(), itemNode.getTimeZone().toCharArray());
        return java.util.TimeZone.getTimeZone(String.format("%s%s", "GMT", adValue));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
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
        // After detach, notifyWindow finds a null listener and sends nothing.
        mListener = null;
    }

    /**
     * Opens a 160dp square popup below the color label, with the ColorPickList resource colors in
     * a four-column grid. A one-element array holds the choice so the anonymous listener can
     * assign it; the initial red is overwritten before it is read.
     */
    private void showColorPicker(View anchor){
        final Integer[] selCol = {Color.RED};
        final TextView labelView = (TextView) anchor;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.window_color_pick, null, false);
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(BitmapUtil.dp2px(getContext(),160));
        popupWindow.setHeight(BitmapUtil.dp2px(getContext(),160));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);
        RecyclerView colorRV = (RecyclerView) view.findViewById(R.id.rv_colors_pick);
        colorRV.setLayoutManager(new GridLayoutManager(getContext(), 4));
        List<Integer> colors = new ArrayList<>();
        int[] intColors = getResources().getIntArray(R.array.ColorPickList);
        for (int color : intColors) {
            colors.add(color);
        }
        ColorsPickAdapter colorsPickAdapter = new ColorsPickAdapter(colors);
        colorRV.setAdapter(colorsPickAdapter);
        colorsPickAdapter.setItemClickListener(new ColorsPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View itemView) {
                // The chosen color comes from the clicked item view's tag, cast to Integer. It is
                // stored in the node, sent to the host and painted on the label, and then the
                // popup closes.
                selCol[0] = (Integer) itemView.getTag();
                itemNode.setTxtColor(selCol[0]);
                notifyWindow();
                setLabelColor(selCol[0], labelView);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows textColor as a colored rectangle on the right end of the label. The drawable resource
     * must be a GradientDrawable or the cast throws.
     */
    private void setLabelColor(int textColor, TextView label) {
        GradientDrawable imgRed = (GradientDrawable) getResources().getDrawable(R.drawable.rect_color_select);
        imgRed.mutate();//解决全部Drawable的颜色全部被修改的bug
        imgRed.setColor(textColor);
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, imgRed, null);
    }

    /**
     * Time-zone popup, half the screen height, below the anchor. Picking a list entry only updates
     * the result label with an offset adjusted against the local zone. OK copies that label into
     * the fragment's label and the node and rebuilds the pattern previews, without sending an
     * event; Cancel discards the choice.
     */
    private void showTimeZone(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.window_clock_timezone, null, false);
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight((int)(getResources().getDisplayMetrics().heightPixels*0.5));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchor);

        final String displayName = tz.getDisplayName(false, java.util.TimeZone.SHORT);
        // The name is shown; the offset comes from the zone, as a name such as "PST" holds none.
        final char[] localChars = DateUtil.getLocalOffset(tz).toCharArray();
        final TextView result = (TextView) view.findViewById(R.id.tv_result_timeZone);
        result.setText(itemNode.getTimeZone());
        final TextView local = (TextView) view.findViewById(R.id.tv_local_timeZone);
        local.setText(displayName);

        TextView ok = (TextView) view.findViewById(R.id.tv_ok_timeZone);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timezone.setText(result.getText().toString());
                itemNode.setTimeZone(result.getText().toString());
                popupWindow.dismiss();
                initPattern();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel_timeZone);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView lv = (ListView) view.findViewById(R.id.lv_timeZone);

        final String[] TimeZoneList =
                getResources().getStringArray(R.array.TimeZoneList);
        final List<String> timeZones = Arrays.asList(TimeZoneList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_program_copy, timeZones);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Entries of three characters or fewer count as offset "+00:00". Longer entries
                // lose their first three characters, so an entry such as "GMT+08:00" yields
                // "+08:00".
                String s = timeZones.get(position);
                String adValue;
                if (s.length()<=3)
                    adValue = DateUtil.getAjustValue(localChars, "+00:00".toCharArray());
                else
                    adValue = DateUtil.getAjustValue(localChars, s.substring(3).toCharArray());
                result.setText(adValue);
            }
        });
    }

    @Override
    public void handleEvent(final BaseMsgEvent event) {
        // Code 1 turns the switch on. If the switch was off, this fires onCBCC, which stores the
        // flag as 1 and sends event code 1 to the host.
        switch (event.getCode()) {
            case 1:
                trans.setChecked(true);
                break;
        }
    }

    //计算popWindow的显示位置
    private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        // Measures the content unconstrained to get its natural size. The popup's left edge is the
        // anchor's left edge and its top is the anchor's top minus the popup height; for example,
        // an anchor top of 800 px and a popup height of 300 px give y = 500.
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点控件的屏幕坐标
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 计算contentView的高宽
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        // Always shown above the anchor, left-aligned with it
        windowPos[0] = anchorLoc[0];
        windowPos[1] = anchorLoc[1] - windowHeight;
        return windowPos;
    }
}
