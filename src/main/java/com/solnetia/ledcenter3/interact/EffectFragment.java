/*
 * A settings panel for a window node and an optional item node, both taken from the PairSerial
 * argument. On attach, the host must implement OnFragmentInteractionListener. After ButterKnife
 * binds the views, onCreateView fills the spinners and radio groups from the nodes when a window
 * node exists. It then adds listeners that write each user change straight back into those node
 * objects. The fragment registers on the default EventBus in onCreate and unregisters in onDetach.
 * Between those calls, events with code 22 re-run the picture layout.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.BorderImageAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ProgramMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.WindowMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.PairSerial;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EffectFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which stores the PairSerial, and onCreate, which reads it
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    Group effectGroup;
    Group repeatGroup;
    Group stayGroup;
    Group speedGroup;
    Spinner effect;
    Spinner stay;
    Spinner speed;
    EditText repeat;
    TextView stayLabel;
    Switch boundSwitcher;
    ConstraintLayout borderContainer;
    Spinner boundType;
    RadioGroup boundOrin;
    RadioGroup boundSpeed;
    RadioGroup boundColor;
    Spinner borderImgSpinner;
    /**
     * Converts between border image paths and spinner positions, in both directions, for
     * borderImgSpinner.
     */
    private BorderImageAdapter borderImageAdapter;
    CheckBox imageBorder;
    /**
     * Target of every border control; the listeners call its setters directly, so the edits live
     * in this shared object rather than in a copy held here.
     */
    private WindowNode windowNode;
    /**
     * Target of the effect, stay and speed spinners; onCreateView only fills those controls from
     * it when it is non-null.
     */
    private ItemNode itemNode;

    /**
     * Assigned in onAttach and cleared in onDetach; every notifyScreen overload checks it and does
     * nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;

    public EffectFragment() {
    }

    /**
     * Puts the pair into the arguments Bundle as a Serializable, so onCreate can read it back,
     * including after the framework recreates the fragment.
     */
    public static EffectFragment newInstance(PairSerial serial) {
        EffectFragment fragment = new EffectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, serial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            PairSerial pair = (PairSerial) getArguments().getSerializable(ARG_PARAM1);
            if (pair != null) {
                // The pair must hold the window node first and the item node second; any other
                // type makes these casts throw ClassCastException.
                itemNode = (ItemNode) pair.second;
                windowNode = (WindowNode) pair.first;
            }
        }
        // Paired with the unregister in onDetach.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        ButterKnife.bind(this, view);
        // The returned session is not used here.
        MyApplication.getInstances().getDaoSession();

        // Without a window node, the inflated view is returned with empty spinners and no
        // listeners attached.
        if(windowNode!=null) {
            // Positions 0 to 999 hold the values 0 to 999, so a spinner position is the stay time
            // itself.
            List<Integer> stayList = new ArrayList<>();
            for (int integer = 0; integer < 1000; integer++) {
                stayList.add(integer);
            }
            ArrayAdapter stayAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item_wrap, stayList);
            stay.setAdapter(stayAdapter);

            // Values run from 1 to 100, so a position is the speed minus one; for example, speed 5
            // sits at position 4.
            List<Integer> speedList = new ArrayList<>();
            for (int integer = 1; integer <= 100; integer++) {
                speedList.add(integer);
            }
            ArrayAdapter speedAdapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item_wrap, speedList);
            speed.setAdapter(speedAdapter);
            // Initial selections are applied here, before initEffects attaches the listeners that
            // write selections back into itemNode.
            if (itemNode != null) initViewData();

            initWindow();
            initEffects();

            borderImageAdapter = new BorderImageAdapter(getContext());
            borderImgSpinner.setAdapter(borderImageAdapter);
            // With no stored path, the spinner stays on its default position.
            if(windowNode.getBorderImgPath()!=null) {
                borderImgSpinner.setSelection(borderImageAdapter.getItemPosition(windowNode.getBorderImgPath()));
            }
            borderImgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the path of the chosen entry, so picking a spinner row updates the
                    // window node immediately.
                    windowNode.setBorderImgPath(borderImageAdapter.getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        return view;
    }

    /**
     * Border type 0 means no border and 5 means an image border. Any other value is a 1-based
     * index into boundType; for example, type 3 selects position 2. The checks and selections here
     * run before the radio group listeners below are attached, so they write nothing back.
     */
    private void initWindow() {
        if (windowNode.getBorderType() == 0) {
            boundSwitcher.setChecked(false);
            borderContainer.setVisibility(View.INVISIBLE);
        } else {
                boundSwitcher.setChecked(true);
                borderContainer.setVisibility(View.VISIBLE);
            short type = windowNode.getBorderType();
            if (type == (short) 5) {
                    // Image mode disables the colour buttons and the type spinner and enables the
                    // image spinner; the else branch does the reverse.
                    disableRadioGroup(boundColor);
                    borderImgSpinner.setEnabled(true);
                    borderImgSpinner.setAlpha(1);
                    boundType.setEnabled(false);
                    boundType.setAlpha(0.5f);
                imageBorder.setChecked(true);
                } else {
                    boundType.setSelection(type - 1);
                    enableRadioGroup(boundColor);
                    borderImgSpinner.setEnabled(false);
                    borderImgSpinner.setAlpha(0.5f);
                    boundType.setEnabled(true);
                    boundType.setAlpha(1);
                imageBorder.setChecked(false);
                }
            }
        // The checkbox switches between image mode, which is type 5, and the spinner's type.
        // Unchecking restores the current spinner position plus one; for example, position 0
        // becomes type 1.
        imageBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("imageBorder","onCheckedChanged");
            if(isChecked){
                disableRadioGroup(boundColor);
                borderImgSpinner.setEnabled(true);
                borderImgSpinner.setAlpha(1);
                boundType.setEnabled(false);
                boundType.setAlpha(0.5f);
                windowNode.setBorderType((short) 5);
            }else {
                enableRadioGroup(boundColor);
                borderImgSpinner.setEnabled(false);
                borderImgSpinner.setAlpha(0.5f);
                boundType.setEnabled(true);
                boundType.setAlpha(1);
                windowNode.setBorderType((short) (boundType.getSelectedItemPosition() + 1));
            }
            }
        });

        // Orientation 0 checks clockwise; any other value checks anticlockwise.
        boundOrin.check(windowNode.getPlayOrientation() == 0 ? R.id.rb_orinCW_effect : R.id.rb_orinACW_effect);
        // Speeds 0, 1 and 2 map to quick, middle and slow; any other value checks the static
        // button.
        boundSpeed.check(windowNode.getPlaySpeed() == 0 ? R.id.rb_quick_effect : windowNode.getPlaySpeed() == 1 ?
                R.id.rb_middle_effect : (windowNode.getPlaySpeed() == 2 ? R.id.rb_slow_effect : R.id.rb_static_effect));
        int bid;
        switch (windowNode.getWinColor()) {
            // The default label shares case 0, so an unknown colour value shows black.
            default:
            case 0:
                bid = R.id.rb_colorBlack_effect;
                break;
            case 1:
                bid = R.id.rb_colorRed_effect;
                break;
            case 2:
                bid = R.id.rb_colorGreen_effect;
                break;
            case 3:
                bid = R.id.rb_colorRedG_effect;
                break;
        }
        boundColor.check(bid);

        boundType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is written only while the border is on and image mode is off, so
                // spinner events cannot overwrite type 0 or type 5.
                if (boundSwitcher.isChecked() && !imageBorder.isChecked()) {
                    windowNode.setBorderType((short) (position + 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        boundOrin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown id leaves the orientation unchanged.
                switch (checkedId) {
                    case R.id.rb_orinCW_effect:
                        windowNode.setPlayOrientation((short) 0);
                        break;
                    case R.id.rb_orinACW_effect:
                        windowNode.setPlayOrientation((short) 1);
                        break;
                    default:
                        break;
                }
            }
        });
        boundSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_quick_effect:
                        windowNode.setPlaySpeed((short) 0);
                        break;
                    case R.id.rb_middle_effect:
                        windowNode.setPlaySpeed((short) 1);
                        break;
                    case R.id.rb_slow_effect:
                        windowNode.setPlaySpeed((short) 2);
                        break;
                    case R.id.rb_static_effect:
                        windowNode.setPlaySpeed((short) 3);
                        break;
                    default:
                        break;
                }

            }
        });
        boundColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int color;
                switch (checkedId) {
                    // Here the default label shares the black case, so an unrecognised id writes
                    // colour 0.
                    default:
                    case R.id.rb_colorBlack_effect:
                        color = 0;
                        break;
                    case R.id.rb_colorRed_effect:
                        color = 1;
                        break;
                    case R.id.rb_colorGreen_effect:
                        color = 2;
                        break;
                    case R.id.rb_colorRedG_effect:
                        color = 3;
                        break;
                }
                windowNode.setWinColor((short) color);
            }
        });


    }

    /**
     * Shows the control groups that fit the item type. For types not listed here, the groups keep
     * the visibility set in the layout.
     */
    private void initViewData() {
        switch (itemNode.getItemType()) {
            case Text:
            case ColorfulTxt:
            case DexColorfulTxt:
                effectGroup.setVisibility(View.VISIBLE);
                stayGroup.setVisibility(View.VISIBLE);
                speedGroup.setVisibility(View.VISIBLE);
                // Effect positions equal the pattern numbers, stay positions equal the stay time,
                // and speed positions are the speed minus one.
                effect.setSelection(itemNode.getShowPattern(), true);
                stay.setSelection(itemNode.getStayTime());
                speed.setSelection(itemNode.getSpeed() - 1);
                short pattern = itemNode.getShowPattern();
                // These eight pattern numbers label the stay field as a repeat time; all others
                // label it as a stay time.
                if (pattern == 12 || pattern == 13 || pattern == 14 || pattern == 15 || pattern == 11 ||
                        pattern == 54 || pattern == 55 || pattern == 62) {
                    stayLabel.setText(getResources().getText(R.string.repeat_time));
                } else {
                    stayLabel.setText(getResources().getText(R.string.stay_time));
                }
                break;
            case Picture:
                picSetting();
                break;
            case Clock:
                stayGroup.setVisibility(View.VISIBLE);
                stay.setSelection(itemNode.getStayTime());
                break;
        }
    }


    private void picSetting() {
        // Paths ending in ".gif" show only the repeat count. A null path takes the else branch and
        // shows the effect, stay and speed controls.
        if (itemNode.getImagePath() != null && itemNode.getImagePath().endsWith(".gif")) {
            effectGroup.setVisibility(View.GONE);
            stayGroup.setVisibility(View.GONE);
            speedGroup.setVisibility(View.GONE);
            repeatGroup.setVisibility(View.VISIBLE);
            repeat.setText(String.valueOf(itemNode.getRepeat()));
        } else {
            effectGroup.setVisibility(View.VISIBLE);
            stayGroup.setVisibility(View.VISIBLE);
            speedGroup.setVisibility(View.VISIBLE);
            repeatGroup.setVisibility(View.GONE);
            effect.setSelection(itemNode.getShowPattern(), true);
            stay.setSelection(itemNode.getStayTime());
            speed.setSelection(itemNode.getSpeed() - 1);
            short pattern = itemNode.getShowPattern();
            if (pattern == 12 || pattern == 13 || pattern == 14 || pattern == 15 || pattern == 11 ||
                    pattern == 54 || pattern == 55 || pattern == 62) {
                stayLabel.setText(getResources().getText(R.string.repeat_time));
            } else {
                stayLabel.setText(getResources().getText(R.string.stay_time));
            }
        }
    }

    private void initEffects() {

        effect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is stored as the pattern number, which keeps it consistent
                // with the selection made in initViewData.
                itemNode.setShowPattern((short) position);
                if (position == 12 || position == 13 || position == 14 || position == 15 || position == 11 ||
                        position == 54 || position == 55 || position == 62) {
                    stayLabel.setText(getResources().getText(R.string.repeat_time));
                    // Changing the effect also moves the stay spinner, to position 1 for repeat
                    // patterns and position 3 otherwise. Through the stay listener, that move
                    // overwrites the item's stay time.
                    stay.setSelection(1);
                } else {
                    stayLabel.setText(getResources().getText(R.string.stay_time));
                    stay.setSelection(3);
                }
                // Tells the host that the item changed, using code 4096.
                notifyScreen(new ItemNodeMsgEvent(4096));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        stay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemNode.setStayTime(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        speed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemNode.setSpeed(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends the current window node to the host, wrapped in a WindowMsgEvent.
     */
    private void notifyScreen() {
        if (mListener != null) {
            WindowMsgEvent msgEvent = new WindowMsgEvent(windowNode);
            mListener.onFragmentInteraction(this, msgEvent);
        }
    }

    private void notifyScreen(ProgramMsgEvent msgEvent) {
        if (mListener != null) {
            mListener.onFragmentInteraction(this, msgEvent);
        }
    }

    private void notifyScreen(ItemNodeMsgEvent msgEvent) {
        if (mListener != null) {
            mListener.onFragmentInteraction(this, msgEvent);
        }
    }


    /**
     * Runs from the debounced click listener on the border switch. Turning the border on sets type
     * 1, the first spinner entry, and disables the image spinner. Turning it off sets type 0 and
     * hides the border settings. The image checkbox is left as it was.
     */
    void btnClick(View view) {
        switch (view.getId()) {
            case R.id.switch_bound_effect:
                if (boundSwitcher.isChecked() == true) {
                    borderContainer.setVisibility(View.VISIBLE);
                    windowNode.setBorderType((short) 1);
                    borderImgSpinner.setEnabled(false);
                    borderImgSpinner.setAlpha(0.5f);
                }else{
                    borderContainer.setVisibility(View.INVISIBLE);
                    windowNode.setBorderType((short) 0);
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a RuntimeException, before
        // any view is created.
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
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(WindowMsgEvent msgEvent) {
        msgEvent.getCode();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemPicChanged(ItemNodeMsgEvent msgEvent) {
        // Code 22 rebuilds the picture layout from itemNode, so a path that now ends in ".gif"
        // switches the panel to the repeat field.
        if (msgEvent.getCode() == 22) picSetting();
    }


    /**
     * Only the child buttons are disabled; the group itself stays enabled and keeps its checked
     * id.
     */
    private void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }
    private void enableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }
}
