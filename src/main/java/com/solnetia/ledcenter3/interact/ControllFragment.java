/*
 * Shows the screens stored in the database as a single-choice list and sends the checked one to
 * the control activities. loadScreens refills two parallel lists: screenNodes holds the nodes and
 * screenNames holds their labels at the same indexes. It then restores the check mark.
 * getCheckedScreen maps the list's checked row back to its node through that shared index.
 * SCIClick and the long-press handler both pass the node on as the "ScreenNode" extra. The list is
 * rebuilt on every onStart and whenever the hidden fragment is shown again.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.view.ScreenControlItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "control" tab. It lists the stored screens; a tap chooses the screen that the time,
 * brightness and on/off items act on, and a long press opens ControlActivity for that screen.
 * Every target gets the chosen screen as the "ScreenNode" extra, as ControlActivity.btnClick does.
 * The list is reloaded each time the tab is shown or the fragment starts.
 */
public class ControllFragment extends Fragment {
    /**
     * newInstance stores its two strings under these keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ScrollView scrollView;
    ListView lvScreen;
    ScreenControlItem timeSet;
    ScreenControlItem brightSet;
    ScreenControlItem screenOnOffSet;

    private Unbinder unbinder;
    /**
     * Index i of screenNodes and index i of screenNames describe the same screen, and the list
     * view's checked position is an index into both.
     */
    private final List<ScreenNode> screenNodes = new ArrayList<>();
    private final List<String> screenNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public ControllFragment() {
        // Required empty public constructor
    }

    public static ControllFragment newInstance(String param1, String param2) {
        ControllFragment fragment = new ControllFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controll, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The adapter wraps screenNames itself, so loadScreens must clear and refill that same
        // list and then notify, rather than assign a new one.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, screenNames);
        lvScreen.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvScreen.setAdapter(adapter);
        lvScreen.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Checking the long-pressed row as well means the time, brightness and on/off
                // items afterwards act on the screen that was just opened.
                lvScreen.setItemChecked(position, true);
                Intent intent = new Intent(getActivity(), ControlActivity.class);
                intent.putExtra("ScreenNode", screenNodes.get(position));
                startActivity(intent);
                return true;
            }
        });
        // The binding wires only brightSet and screenOnOffSet to SCIClick.
        timeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SCIClick(v);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadScreens();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // loadScreens uses lvScreen and the adapter, which exist only after onCreateView has run.
        if (!hidden && lvScreen != null) {
            loadScreens();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Reads the screens from the database. The screen checked before stays checked if it still
     * exists; otherwise the last opened screen ("screen_id_last"), else the first one.
     */
    private void loadScreens() {
        long checkedId = 0L;
        // The old choice is read before the lists are cleared, because getCheckedScreen looks the
        // position up in screenNodes.
        ScreenNode checked = getCheckedScreen();
        if (checked != null) {
            checkedId = checked.getNodeId();
        } else if (getContext() != null) {
            checkedId = PreferenceUtil.getLong(getContext(), "screen_id_last", 0L);
        }
        List<ScreenNode> list = MyApplication.getInstances().getDaoSession()
                .queryBuilder(ScreenNode.class).build().list();
        screenNodes.clear();
        screenNames.clear();
        // The first row is the default and the empty list has no row. For example, checkedId 7
        // with ids [3, 7, 9] ends at position 1; if 7 is gone, it stays at position 0.
        int position = list.isEmpty() ? ListView.INVALID_POSITION : 0;
        for (int i = 0; i < list.size(); i++) {
            ScreenNode node = list.get(i);
            screenNodes.add(node);
            // A node named "Hall" with id 12 is shown as "Hall[12]".
            screenNames.add(String.format(Locale.getDefault(), "%s[%d]", node.getScreenName(), node.getNodeId()));
            // There is no break, so if several nodes share the id, the last one wins.
            if (node.getNodeId() == checkedId) {
                position = i;
            }
        }
        adapter.notifyDataSetChanged();
        // The old choice is dropped first, since the same row index may now belong to another
        // screen.
        lvScreen.clearChoices();
        if (position != ListView.INVALID_POSITION) {
            lvScreen.setItemChecked(position, true);
        }
    }

    private ScreenNode getCheckedScreen() {
        if (lvScreen == null) {
            return null;
        }
        int position = lvScreen.getCheckedItemPosition();
        // A checked position left over from a longer list would fall outside screenNodes, so it
        // counts as no choice.
        if (position == ListView.INVALID_POSITION || position >= screenNodes.size()) {
            return null;
        }
        return screenNodes.get(position);
    }

    /**
     * Views with any other id return before an activity is started, and nothing opens until a
     * screen is checked.
     */
    void SCIClick(View v) {
        ScreenNode screenNode = getCheckedScreen();
        if (screenNode == null) {
            Toast.makeText(getContext(), R.string.control_no_screen, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ScreenNode", screenNode);
        switch (v.getId()) {
            case R.id.sci_time_control:
                intent.setClass(getActivity(), TimeSetActivity.class);
                break;
            case R.id.sci_bright_control:
                intent.setClass(getActivity(), BrightnessActivity.class);
                break;
            case R.id.sci_screenOnOff_control:
                intent.setClass(getActivity(), ScreenTurnActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }
}
