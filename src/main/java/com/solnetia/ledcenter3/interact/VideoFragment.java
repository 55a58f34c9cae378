/*
 * Edits the media of one ItemNode. The user picks a video or GIF file and sets the scale mode and
 * the MP3 flag, and on Cross screens can also pick a bundled GIF from the assets. Each change is
 * written into the ItemNode and reported to the host activity through notifyWindow. Path changes
 * also post an EventBus event with code 22, which onItemPicChanged receives to refresh the shown
 * file name. newInstance passes the item and screen as arguments; onCreate reads them and
 * registers with EventBus, onAttach requires the host to implement OnFragmentInteractionListener,
 * and onDetach drops the listener and unregisters.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.CrossGifPickAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频Fragment
 * use the {@link VideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the item and the screen for onCreate to read
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final int CROP_PHOTO = 18;
    /**
     * Request code for the file picker opened in btnClick, matched in onActivityResult.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 1001;

    Button selectPic;
    Spinner scale;
    TextView name;
    TextView signMP3;
    Switch selectMP3;
    RecyclerView gifList;

    private ItemNode itemNode;
    private ScreenNode screenNode;
    private CrossGifPickAdapter adapter;

    private OnFragmentInteractionListener mListener;

    /**
     * GIF asset names shown on Cross screens; replaced by the assets listing in onCreateView and
     * left empty if listing fails.
     */
    private List<String> gifs = new ArrayList<>();

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * 这里初始化VideoFragment
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(ItemNode param1, ScreenNode param2) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putSerializable(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both nodes stay null while onCreateView reads them, so the fragment
        // has to be made through newInstance.
        if (getArguments() != null) {
            itemNode = (ItemNode) getArguments().getSerializable(ARG_PARAM1);
            screenNode = (ScreenNode) getArguments().getSerializable(ARG_PARAM2);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        // Attaches the @OnClick handler for the select button to the inflated view.
        ButterKnife.bind(this, view);

        // The MP3 controls are made visible here. The switch starts from itemNode's flag (1 means
        // checked) and writes 1 or 0 back on each toggle.
        signMP3.setVisibility(View.VISIBLE);
        selectMP3.setVisibility(View.VISIBLE);

        selectMP3.setChecked(itemNode.getIsSelectMP3() == 1);
        selectMP3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemNode.setIsSelectMP3(isChecked ? 1: 0);
            }
        });

        setPicName();
        // The spinner position is the scale type itself, so position 2 and scale type 2 are the
        // same mode.
        scale.setSelection(itemNode.getScaleType(), true);

        scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemNode.setScaleType((short)position);
                ItemNodeMsgEvent itemNodeMsgEvent = new ItemNodeMsgEvent();
                // A fresh event with its default code, filled with itemNode by notifyWindow.
                notifyWindow(itemNodeMsgEvent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only Cross screens get the GIF grid, four columns wide, listing the files under
        // assets/pics/cross_gif.
        if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {

            try {
                String[] gifAssets = getActivity().getAssets().list("pics/cross_gif");
                if (gifAssets != null) {
                    gifs = Arrays.asList(gifAssets);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            adapter = new CrossGifPickAdapter(getContext(), gifs);
            gifList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            gifList.setAdapter(adapter);

            adapter.setItemClickListener(new CrossGifPickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A picked GIF is stored as an asset-relative path, pics/cross_gif/ followed
                    // by its name. It forces scale type 2 and moves the spinner to match.
                    String path = String.format("pics/cross_gif/%s", gifs.get(position));
                    itemNode.setImagePath(path);
                    itemNode.setScaleType((short)2);
                    scale.setSelection(2, true);
                    notifyWindow(null);
                    EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                }
            });
        }
        return view;
    }

    /**
     * Shows the last path segment: "dir/clip.mp4" gives "clip.mp4", and a path without '/' is
     * shown whole because lastIndexOf returns -1. A null path leaves the label unchanged.
     */
    private void setPicName(){
        String picPath = itemNode.getImagePath();
        if (picPath != null) {
            String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
            name.setText(picName);
        }
    }

    @OnClick({R.id.btn_select_picture})
    void btnClick(View v){
        switch (v.getId()){
            // 选择视频文件
            case R.id.btn_select_picture:
                // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lists only files that can be opened
                // as streams, filtered to video MIME types; the result returns under
                // PHOTO_PICKED_WITH_DATA.
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                break;
                default:
                    break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Uri uri;
        switch (requestCode) {
            // Result of a UCrop crop: only an OK result with data is used, and the cropped file's
            // path replaces the item's path.
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    uri = UCrop.getOutput(data);
                    String imagePath = FileUtil.getPath(getContext(), uri);
                    if(imagePath != null){
                        itemNode.setImagePath(imagePath);
                        notifyWindow(null);
                        EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                    }
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                // Only a null intent is checked here. The picked URI is turned into a file path,
                // and a path that cannot be resolved or no longer exists ends with a toast.
                if(null != data){
                    uri = data.getData();
                    String path = FileUtil.getPath(getContext(),uri);
                    if(path == null || !FileUtil.fileExist(path)){
                        Toast.makeText(getContext(), R.string.file_not_exists,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The suffix test is case-sensitive, so a file ending in ".GIF" takes the
                    // video branch. A GIF is stored as the path that BitmapUtil.scaleSelectImage
                    // returns, and nothing changes when that is null.
                    if (path.endsWith(".gif")) {
                        String resized = BitmapUtil.scaleSelectImage(path);
                        if (resized != null) {
                            itemNode.setImagePath(resized);
                            notifyWindow(null);
                            EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                        }
                    } else {
                        File file = new File(path);
                        String mp4Path = null;
                        String fileName = file.getName();
                        if (fileName.length() > 20) {
                            mp4Path = fileName.substring(fileName.length() - 20);
                        }
                        // The video is accepted only if a content URI can be found for the file;
                        // the item then keeps the original file path, not the URI.
                        Uri mp4Uri = FileUtil.getVideoContentUri(getContext(), file);

                        if (mp4Uri != null) {
                            itemNode.setImagePath(path);
                            notifyWindow(null);
                            EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                        } else {
                            Toast.makeText(getContext(), "load video failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive notifyWindow calls.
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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it updates a TextView; codes other than 22 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemPicChanged(ItemNodeMsgEvent msgEvent) {
        if (msgEvent.getCode() == 22) {
            setPicName();
        }
    }

    /**
     * Does nothing once the fragment is detached and mListener is null. A null event becomes one
     * with code 4096, which every path change uses, and the current itemNode is attached before
     * the event reaches the host.
     */
    private void notifyWindow(ItemNodeMsgEvent itemNodeMsgEvent) {
        if (mListener != null) {
            if (itemNodeMsgEvent == null) {
                itemNodeMsgEvent = new ItemNodeMsgEvent();
                itemNodeMsgEvent.setCode(4096);
            }
            itemNodeMsgEvent.setItemNode(itemNode);
            mListener.onFragmentInteraction(this, itemNodeMsgEvent);
        }
    }
}
