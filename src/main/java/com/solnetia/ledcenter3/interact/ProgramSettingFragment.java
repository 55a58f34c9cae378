/*
 * Shows and edits one program's settings: its name, background picture and layout model. It runs
 * inside a host activity that must implement OnFragmentInteractionListener. The screen and program
 * nodes arrive as one serialized pair through newInstance and are unpacked in onCreate. The
 * widgets are then filled from the program node and wired so each edit writes straight back into
 * that node and reports a ProgramMsgEvent to the host: code 1 for the name, 2 for the background,
 * 3 for the layout model. Picking a background goes through the system picker or
 * PictureSelectActivity, and non-GIF files also pass through a UCrop crop; every one of these
 * paths ends in onActivityResult, which also posts BaseMsgEvent(1) on EventBus after a background
 * change.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.event_entity.BaseMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ProgramMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.WindowMsgEvent;
import com.solnetia.ledcenter3.interact.listener.ChangedTextWatcher;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.PairSerial;
import com.solnetia.ledcenter3.view.KeyboardOnGlobalChangeListener;
import com.solnetia.ledcenter3.view.KeyboardStateChangeListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 节目属性设置Fragment
 * A simple {@link Fragment} subclass.
 * Use the {@link ProgramSettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgramSettingFragment extends Fragment implements KeyboardStateChangeListener {
    /**
     * Bundle key under which newInstance stores the screen/program pair and onCreate reads it
     * back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, set in onAttach and cleared in onDetach; both notifyScreen overloads skip
     * reporting while it is null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Both nodes come from the argument pair in onCreate and stay null if no arguments were given;
     * the program node is edited in place by the handlers below.
     */
    private ScreenNode screenNode;
    private ProgramNode programNode;

    /**
     * Kept so onDestroyView can remove exactly the listener that onCreateView added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Request code for the system document picker, used for screens that are not cross-screen.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 16;

    /**
     * Request code for PictureSelectActivity, used for cross-screen screens.
     */
    private static final int PICTURE_PICKED_WITH_DATA = 17;

    /**
     * Package-private so ProgramSettingFragment_ViewBinding can assign these widgets directly when
     * ButterKnife.bind runs in onCreateView.
     */
    EditText programName;
    ImageButton selectBg;
    ImageButton deleteBg;
    TextView proBgName;
    Spinner scaleType;


    public ProgramSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param scrNodeProSerial 屏幕节点以及节目节点组合对对象
     * @return A new instance of fragment ProgramSettingFragment.
     */
    public static ProgramSettingFragment newInstance(PairSerial scrNodeProSerial) {
        ProgramSettingFragment fragment = new ProgramSettingFragment();
        Bundle args = new Bundle();
        // Stored as one Serializable so the pair is kept with the fragment's arguments Bundle when
        // the fragment is re-created.
        args.putSerializable(ARG_PARAM2, scrNodeProSerial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Expects first to be a ScreenNode and second a ProgramNode; any other types fail the
            // casts below with a ClassCastException.
            PairSerial scrProPair = (PairSerial) getArguments().getSerializable(ARG_PARAM2);
            if (scrProPair != null) {
                screenNode = (ScreenNode) scrProPair.first;
                programNode = (ProgramNode) scrProPair.second;
            }
        }
        // Registration lets the @Subscribe methods below receive events; it is undone in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_program_setting, container, false);

        // Must run before any widget field is used, since the fields stay null until the binding
        // assigns them.
        ButterKnife.bind(this, view);

        // Passes this fragment to the listener as its KeyboardStateChangeListener, so
        // onKeyboardStateChanged below is its callback.
        keyboardListener = new KeyboardOnGlobalChangeListener(view).setmListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        MyApplication.getInstances().getDaoSession();
        //节目属性设置
        if (programNode != null) {
            programName.setText(programNode.getProgramName());
            // Every non-empty edit is written to the node at once and reported with code 1, so the
            // name updates while the user types.
            programName.addTextChangedListener(new ChangedTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field is not taken as the name, so the keyboard check below can
                    // refuse it and restore the last name.
                    if (editable.length() == 0) {
                        return;
                    }
                    programNode.setProgramName(editable.toString());
                    notifyScreen(new ProgramMsgEvent(1));
                }
            });

            // Shows only the file name, the text after the last "/": "/sdcard/pics/bg.png" becomes
            // "bg.png". A path without "/" gives lastIndexOf -1, so the whole string is shown. A
            // null or empty path leaves the label as laid out.
            if (programNode.getBackgroundPicPath() != null && !programNode.getBackgroundPicPath().isEmpty()) {
                proBgName.setText(programNode.getBackgroundPicPath().substring(programNode.getBackgroundPicPath().lastIndexOf("/") + 1));
            }

            // The spinner position is the program's layout model index; a selection at position i
            // stores (short) i and reports code 3.
            scaleType.setSelection(programNode.getLayoutModel(), true);
            scaleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    programNode.setLayoutModel((short) i);
                    notifyScreen(new ProgramMsgEvent(3));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        return view;
    }

    /**
     * 通知节目设置的变动
     */
    private void notifyScreen(ProgramMsgEvent msg){
        if (mListener != null) {
            mListener.onFragmentInteraction(this, msg);
        }
    }

    /**
     * 通知项节点设置的变动
     */
    private void notifyScreen(ItemNodeMsgEvent msg){
        if(mListener!=null){
            mListener.onFragmentInteraction(this,msg);
        }
    }

    /**
     * Click handler for both background buttons, wired by ProgramSettingFragment_ViewBinding; the
     * view id picks the action.
     */
    void btnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bg_proSet:
                //节目背景图片设置

                /**
                 * 如果是非跨屏，就调用系统的文件选择器去选择背景图片
                 * 如果是跨屏， 就调用跨屏窗口图片选择器 -------- PictureSelectActivity activity
                 */
                if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {
                    // The two pickers answer with different request codes, so onActivityResult can
                    // tell a document Uri apart from PictureSelectActivity's plain path.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PictureSelectActivity.class);
                    startActivityForResult(intent, PICTURE_PICKED_WITH_DATA);
                } else {
                    Intent intent = new Intent();
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                }
                break;
            case R.id.btn_bg_delete_proSet:
                // Clears the picture in both the label and the node and reports code 2; the layout
                // model is left unchanged.
                proBgName.setText("No picture");
                programNode.setBackgroundPicPath(null);
                notifyScreen(new ProgramMsgEvent(2));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when data is non-null. A picture it accepts is written into
        // programNode, shown by file name, reported with code 2, and followed by a BaseMsgEvent(1)
        // post.
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                //来自文件浏览器的图片选择
                if (data != null) {
                    Uri uri = data.getData();
                    // Turns the picked Uri into a file path; a null path or a missing file ends in
                    // the "file not exists" toast instead.
                    String path = FileUtil.getPath(getContext(), uri);
                    if (path != null && FileUtil.fileExist(path)) {
                        if (path.endsWith(".gif")) {
                            //-------gif格式的图片不使用uCrop裁剪库，直接进行缩放。

                            String scalePath = BitmapUtil.scaleSelectImage(path);
                            // A GIF background also switches the layout model to 2; a null scaled
                            // path changes nothing.
                            if (scalePath != null && programNode != null) {
                                programNode.setLayoutModel((short) 2);
                                programNode.setBackgroundPicPath(scalePath);
                                proBgName.setText(programNode.getBackgroundPicPath().substring(programNode.getBackgroundPicPath().lastIndexOf("/") + 1));
                                notifyScreen(new ProgramMsgEvent(2));
                                //重新绘画窗口
                                EventBus.getDefault().post(new BaseMsgEvent(1));
                            }

                        } else {
                            //-------其他格式的图片用文件浏览器选择后，还需要用裁剪库进行裁剪。

                            File src = new File(path);
                            String srcName = src.getName();
                            // Keeps only the last 20 characters, so the copy's name stays short
                            // while its extension survives: "holiday_banner_final_v2.png" (27
                            // characters) becomes "_banner_final_v2.png".
                            if (srcName.length() > 20) {
                                srcName = srcName.substring(srcName.length() - 20);
                            }
                            // The cropped output goes into MyApplication.ImageDir under that name,
                            // so two picks whose names share the same last 20 characters write to
                            // the same file.
                            File dest = new File(MyApplication.ImageDir + srcName);
                            UCrop uCrop = UCrop.of(FileUtil.getImageContentUri(getContext(), src), Uri.fromFile(dest));

                            UCrop.Options options = new UCrop.Options();
                            options.setFreeStyleCropEnabled(true);
                            uCrop.withOptions(options);

                            // Starting the crop through this fragment routes its result back to
                            // onActivityResult as UCrop.REQUEST_CROP.
                            uCrop.start(getContext(), this);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case PICTURE_PICKED_WITH_DATA:
                //跨屏窗口PictureSelectActivity图片选择
                if (data != null) {
                    // PictureSelectActivity returns a ready file path in the "PicturePath" extra,
                    // so no crop or scaling is done here.
                    String path = data.getStringExtra("PicturePath");
                    if (path != null && programNode != null) {
                        programNode.setLayoutModel((short) 2);
                        programNode.setBackgroundPicPath(path);
                        proBgName.setText(programNode.getBackgroundPicPath().substring(programNode.getBackgroundPicPath().lastIndexOf("/") + 1));
                        notifyScreen(new ProgramMsgEvent(2));
                        //重新绘画窗口
                        EventBus.getDefault().post(new BaseMsgEvent(1));
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                //-------文件浏览器选择的图片用裁剪库进行处理后
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri result = UCrop.getOutput(data);
                    String resultPath = FileUtil.getPath(getContext(), result);
                    if (resultPath != null && programNode != null) {
                        // The cropped picture replaces the background, but unlike the GIF and
                        // cross-screen branches it leaves the layout model as it was.
                        programNode.setBackgroundPicPath(resultPath);
                        proBgName.setText(programNode.getBackgroundPicPath().substring(programNode.getBackgroundPicPath().lastIndexOf("/") + 1));
                        notifyScreen(new ProgramMsgEvent(2));
                        //重新绘画窗口
                        EventBus.getDefault().post(new BaseMsgEvent(1));
                    }
                }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the layout listener before the view goes away, so onKeyboardStateChanged is not
        // called once the widgets are gone.
        if (getView() != null && keyboardListener != null) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        keyboardListener = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at once with a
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
        // Unregistering here pairs with the register call in onCreate.
        mListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChanged(WindowMsgEvent msgEvent) {
        msgEvent.getCode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemPicChanged(ItemNodeMsgEvent msgEvent) {
        msgEvent.getCode();
    }

    @Override
    public void onKeyboardStateChanged(boolean isKeyboardShow) {
        // When the keyboard closes, an empty name shows a toast and restores the node's stored
        // name; otherwise the text is stored and reported with code 1 again. For example, clearing
        // the field and closing the keyboard brings back the last non-empty name, because
        // afterTextChanged skipped the empty text.
        if (!isKeyboardShow) {
            if (programName.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), R.string.program_name_not_null, Toast.LENGTH_SHORT).show();
                programName.setText(programNode.getProgramName());
            } else {
                programNode.setProgramName(programName.getText().toString());
                notifyScreen(new ProgramMsgEvent(1));
            }
        }
    }

    /**
     * Disables every child of the group; enableRadioGroup below turns them all back on.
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
