/*
 * Lets the user edit a temperature item held in an ItemNode: its text, text color, text size, unit
 * (Celsius or Fahrenheit) and transparency. newInstance packs the ItemNode and ScreenNode into the
 * arguments, onCreate unpacks them, and onCreateView binds the views and, when an ItemNode is
 * present, fills them and attaches listeners in initTemp. Each listener writes the change straight
 * into the shared ItemNode, then hands the node to the host activity through notifyWindow: code 1
 * for transparency, code 4096 for every other change. The host must implement
 * OnFragmentInteractionListener, and it can push events back through handleEvent.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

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
import com.solnetia.ledcenter3.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 温度预览对象编辑界面
 */
public class TempFragment extends BaseFragment {
    // 编写此类时的静态常量
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys for the ItemNode and the ScreenNode; newInstance and onCreate must use the same
     * keys.
     */
    private static final String ARG_PARAM2 = "param2";

    // 编写此类时的全局变量
    private ItemNode itemNode;
    private ScreenNode screenNode;
    /**
     * Set in onAttach and cleared in onDetach, so notifyWindow drops messages while the fragment
     * is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * These views are filled by TempFragment_ViewBinding during ButterKnife.bind and stay null
     * before it. They are package-private so that the binding class can assign them.
     */
    Switch tempTrans;
    EditText tempTxt;
    Spinner tempTextSize;
    Spinner tempUnit;
    TextView color;
    TextView transLabel;

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, so all
     * input travels through the arguments Bundle instead.
     */
    public TempFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 参数名1.
     * @param param2 参数名2.
     * @return A new instance of TempFragment.
     */
    public static TempFragment newInstance(ItemNode param1, ScreenNode param2) {
        // Both nodes are serialized into the arguments, so they survive recreation; onCreate later
        // restores them as deserialized instances.
        TempFragment fragment = new TempFragment();
        // 往fragment传值，以下两步
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获得代入的参数
        if (getArguments() != null) {
            // onCreate runs before onCreateView, so itemNode is set by the time initTemp reads it.
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_temp, container, false);
        // Binding must come before initTemp, which uses the bound views.
        ButterKnife.bind(this, view);

        // 控件初始化
        if (null != itemNode) {
            // With no arguments itemNode stays null, so the views keep their layout defaults and
            // get no listeners.
            initTemp();
            // 中文环境下透明标签使用14号字，其他语言使用12号字
            Locale cn = new Locale("zh");
            // Only the language code is compared, so any Chinese locale, whatever its region, gets
            // the 14 sp label.
            if (getResources().getConfiguration().locale.getLanguage()
                    .equals(cn.getLanguage())) {
                transLabel.setTextSize(14f);
            } else {
                transLabel.setTextSize(12f);
            }
        }

        return view;
    }

    /**
     * 控件初始化
     */
    private void initTemp() {
        // 文本内容
        tempTxt.setText(itemNode.getTxtContent());
        // The filter is installed after setText, so it caps only later edits at 10 characters; the
        // stored content is displayed as it is.
        tempTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The watcher is added after setText, so filling in the stored text does not send an
        // event. After that, every edit sends code 4096 with the whole node.
        tempTxt.addTextChangedListener(new ChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                itemNode.setTxtContent(s.toString());
                notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
            }
        });
        // 聚焦单独设置
        tempTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus sends code 4096 even when nothing was edited; losing focus sends
                // nothing.
                if (hasFocus) {
                    notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
                }
            }
        });
        // 字体颜色
        CommonUtil.setLabelColor(itemNode.getTxtColor(), color);
        // 文字大小
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.TxtTextSize));
        tempTextSize.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_wrap, list));
        // The selection is found by string match. For example, a stored size of 16 selects the
        // entry "16".
        tempTextSize.setSelection(list.indexOf(String.valueOf(itemNode.getTxtSize())), true);
        tempTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected entry is parsed back to an int, so every entry in
                // R.array.TxtTextSize must be a decimal integer, or Integer.valueOf throws.
                itemNode.setTxtSize(Integer.valueOf((String) tempTextSize.getSelectedItem()));
                notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 温度单位：0为摄氏，1为华氏
        tempUnit.setSelection(itemNode.getTempType(), true);
        tempUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to 0, and any other position maps to 1.
                if (0 == position) {
                    itemNode.setTempType((short) 0);
                } else {
                    itemNode.setTempType((short) 1);
                }
                notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 透明
        tempTrans.setChecked(itemNode.getTransEnable() == 1);
        // setChecked runs before the listener is attached, so showing the stored state sends no
        // event.
        tempTrans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemNode.setTransEnable((short) (isChecked ? 1 : 0));
                // Transparency is the one change that sends code 1 rather than 4096.
                notifyWindow(new ItemNodeMsgEvent(1, itemNode));
            }
        });
    }

    /**
     * 通知Activity窗口状态变化
     */
    private void notifyWindow() {
        if (null != mListener) {
            // 不携带消息通知Activity
            mListener.onFragmentInteraction(this, null);
        }
    }

    /**
     * 通知activity各种可能影响画面显示的状态更新 eg : 活动item选择状态变化
     *
     * @param msgEvent 状态消息
     */
    private void notifyWindow(ItemNodeMsgEvent msgEvent) {
        // A null event is never passed here; the activity receives the updated node inside the
        // event.
        if (null != mListener) {
            // 向Activity回馈通知，包含携带的缓存数据
            mListener.onFragmentInteraction(this, msgEvent);
        }
    }

    /**
     * Reached through the debounced click listener that the binding puts on tv_color_temp. Clicks
     * from any other id fall through the switch and are ignored.
     */
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_color_temp:// 字体颜色
                showColorPicker(view);
                break;
        }
    }

    /**
     * 绑定与Activity交互的监听
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot receive notifications.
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
        mListener = null;
    }

    /**
     * 颜色选择器
     *
     * @param view 颜色选择器被按压的view
     */
    private void showColorPicker(final View view) {
        // The cast holds because only the color label is routed here, through onBtnClick.
        final TextView toolWrap = (TextView) view;
        // A one-element array, so the anonymous click listener can assign the chosen color. The
        // initial RED is overwritten before it is read.
        final Integer[] colorArray = {Color.RED};

        //载入颜色选择布局
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.window_color_pick, null, false);
        final PopupWindow popupWindow = new PopupWindow(popView);

        // 设置宽度和高度
        popupWindow.setWidth(BitmapUtil.dp2px(getContext(), 160));
        popupWindow.setHeight(BitmapUtil.dp2px(getContext(), 160));
        // Focusable, so the popup takes input focus while it is open.
        popupWindow.setFocusable(true);
        // 设置位置，基于于触发View
        popupWindow.showAsDropDown(view);

        // 初始化控件
        RecyclerView rv = (RecyclerView) popView.findViewById(R.id.rv_colors_pick);
        // Four columns, so the colors from R.array.ColorPickList are laid out in rows of four.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        List<Integer> mList = new ArrayList<>();
        for (int color : getResources().getIntArray(R.array.ColorPickList)) {
            mList.add(color);
        }
        ColorsPickAdapter mAdapter = new ColorsPickAdapter(mList);
        rv.setAdapter(mAdapter);
        mAdapter.setItemClickListener(new ColorsPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Each color cell carries its color int in its tag.
                colorArray[0] = (Integer) view.getTag();
                // The model is updated before the notification, so the activity sees the new
                // color. The label is then recolored, and the popup closes after a single pick.
                itemNode.setTxtColor(colorArray[0]);
                notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
                CommonUtil.setLabelColor(colorArray[0], toolWrap);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 任意处理外部发出的消息，因部分组件暂需立即处理
     * 注意，与notifyWindow(ItemNodeMsgEvent msgEvent)的区分：
     * notifyWindow(ItemNodeMsgEvent msgEvent)为fragment将组件内数据传至Activity后进行全局数据更新并再传至fragment
     * 但有的时候可能嫌信息传播过程过长，部分数据更新无需全局更新，为提高效率直接进行此类处理即可
     * 而必需进行全局更新的情况则必需使用notifyWindow(ItemNodeMsgEvent msgEvent)的方式
     *
     * @param msgEvent 消息内容
     */
    @Override
    public void handleEvent(BaseMsgEvent msgEvent) {
        // Code 1 checks the transparency switch. If it was unchecked, setChecked fires the change
        // listener, which sets transEnable to 1 and sends code 1 back to the activity; if it was
        // already checked, nothing happens.
        switch (msgEvent.getCode()) {
            case 1:
                tempTrans.setChecked(true);
                break;
        }
    }
}
