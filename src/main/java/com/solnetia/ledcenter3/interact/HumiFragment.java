/*
 * Edits the text, text size, colour and transparency flag of one ItemNode taken from the fragment
 * arguments, and reports each change to the host activity. newInstance packs the ItemNode and
 * ScreenNode into the arguments, and onCreate reads them back. onCreateView binds the views and
 * calls initHumi only when an ItemNode was supplied. Every listener writes the new value straight
 * into the shared itemNode and then calls notifyWindow, which forwards an ItemNodeMsgEvent to the
 * listener captured in onAttach and cleared in onDetach. handleEvent lets the host push a change
 * back into the switch.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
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

public class HumiFragment extends BaseFragment {
    // Bound in HumiFragment_ViewBinding
    EditText humiTxt;
    Spinner humiTextSize;
    Switch humiTrans;
    TextView color;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both nodes are read back from the arguments in onCreate, and the editor controls change
     * itemNode in place.
     */
    private ItemNode itemNode;
    private ScreenNode screenNode;

    /**
     * Host activity, set in onAttach and nulled in onDetach; notifyWindow drops events while it is
     * null.
     */
    private OnFragmentInteractionListener mListener;

    public HumiFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HumiFragment.
     */
    public static HumiFragment newInstance(ItemNode param1, ScreenNode param2) {
        HumiFragment fragment = new HumiFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_humi, container, false);
        ButterKnife.bind(this, rootView);
        // Without an ItemNode the views stay empty and no listeners are attached, so nothing is
        // ever reported.
        if (itemNode != null)
            initHumi();
        return rootView;
    }

    private void initHumi() {
        // Handle edit text text changing.
        humiTxt.setText(itemNode.getTxtContent());
        // Caps input at 10 characters; longer pasted text is cut by the filter.
        humiTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        // The text is filled before the watcher is added, so loading the stored content does not
        // send a change event.
        humiTxt.addTextChangedListener(new ChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke rewrites the node's content and sends event code 4096, so the
                // host sees each intermediate value.
                itemNode.setTxtContent(editable.toString());
                notifyWindow(new ItemNodeMsgEvent(
                        4096, itemNode));
            }
        });

        humiTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus resends the current node with code 4096 even though nothing
                // changed; losing focus sends nothing.
                if (hasFocus) {
                    notifyWindow(new ItemNodeMsgEvent(
                            4096, itemNode));
                }
            }
        });

        // Handle color pick
        CommonUtil.setLabelColor(itemNode.getTxtColor(), color);

        // Handle spinner-textSize changing.
        List<String> list = Arrays.asList(
                getResources().getStringArray(R.array.TxtTextSize));
        ArrayAdapter<String> adp = new ArrayAdapter<>(getActivity(),
                R.layout.simple_spinner_item_wrap, list);
        humiTextSize.setAdapter(adp);
        // Preselects the entry whose text equals the stored size, e.g. a size of 16 selects the
        // item "16"; this happens before the listener below is attached.
        humiTextSize.setSelection(
                list.indexOf(String.valueOf(itemNode.getTxtSize())),
                true);
        humiTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entries of R.array.TxtTextSize are parsed with Integer.valueOf, so each must be
                // a plain integer string or this throws NumberFormatException.
                itemNode.setTxtSize(Integer.valueOf((String) (humiTextSize.getSelectedItem())));
                notifyWindow(new ItemNodeMsgEvent(
                        4096, itemNode));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {        }
        });

        // Handle switch-trans changing.
        humiTrans.setChecked(itemNode.getTransEnable() == 1);
        // The switch state is set before this listener is attached, so the initial state is not
        // reported.
        humiTrans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored as a short 1 or 0, and unlike the other controls the event
                // carries code 1 instead of 4096.
                itemNode.setTransEnable((short) (isChecked ? 1 : 0));
                notifyWindow(new ItemNodeMsgEvent(1, itemNode));
            }
        });
    }

    private void notifyWindow(ItemNodeMsgEvent event) {
        if (mListener != null) {
            mListener.onFragmentInteraction(this, event);
        }
    }

    /**
     * Package-private so the binding class in this package can call it; only the colour label id
     * is handled and other ids are ignored.
     */
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_color_humi:
                showColorPicker (view);
                break;
        }
    }

    private void showColorPicker(View v) {
        // One-element array so the anonymous click listener can write the picked colour; the
        // initial value is replaced before it is read.
        final Integer[] colorArray = {0xFFFF0000};
        final TextView colorLabel = ((TextView)(v));
        View popContent = LayoutInflater.from(getContext()).inflate(R.layout.window_color_pick, null, false);
        final PopupWindow window = new PopupWindow(popContent);
        window.setWidth(BitmapUtil.dp2px(getContext(), 160));
        window.setHeight(BitmapUtil.dp2px(getContext(), 160));
        // Focusable so the popup takes key and touch focus while it is open.
        window.setFocusable(true);

        window.showAsDropDown(v);

        RecyclerView rvColors = (RecyclerView) popContent.findViewById(R.id.rv_colors_pick);
        // Four colours per row, filled from R.array.ColorPickList after converting the int[] to
        // the List<Integer> the adapter takes.
        rvColors.setLayoutManager(new GridLayoutManager(this.getContext(), 4));
        List<Integer> colors = new ArrayList<>();
        int[] pickList = getResources().getIntArray(R.array.ColorPickList);
        for ( int color : pickList ) {
            colors.add(color);
        }

        ColorsPickAdapter colorsPickAdapter = new ColorsPickAdapter(colors);
        rvColors.setAdapter(colorsPickAdapter);
        colorsPickAdapter.setItemClickListener(new ColorsPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Relies on the adapter tagging each item view with its colour as an Integer; the
                // choice updates the node, notifies with code 4096, repaints the label and closes
                // the popup.
                colorArray[0] = (Integer)(view.getTag());
                itemNode.setTxtColor(colorArray[0]);
                notifyWindow(new ItemNodeMsgEvent(4096, itemNode));
                CommonUtil.setLabelColor(colorArray[0], colorLabel);
                window.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach time.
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
        // Clearing the reference stops notifyWindow from reaching an activity this fragment is no
        // longer attached to.
        mListener = null;
    }

    @Override
    public void handleEvent(BaseMsgEvent event) {
        // Code 1 only ever turns the switch on; setChecked fires the change listener only when the
        // state actually flips, which then stores 1 in the node and echoes an event with code 1
        // back to the host.
        if ( event.getCode() == 1 ) {
            humiTrans.setChecked(true);
        }
    }
}
