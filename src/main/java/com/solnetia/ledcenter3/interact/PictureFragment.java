/*
 * Edits the picture of one item node shown on a screen node. Both nodes arrive serialized in the
 * arguments, and the view shows the current file name, a scale spinner and, for cross-type screens
 * only, a four-column grid of GIFs from the pics/cross_gif assets. A new picture comes either from
 * that grid or from the system document picker; GIF picks go through BitmapUtil.scaleSelectImage
 * and other images through a UCrop pass first. Each change is written into the item node and
 * handed to the host activity through notifyWindow. It is also posted on EventBus as code 22,
 * which this fragment receives too, to refresh the shown name.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.MyApplication;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link PictureFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PictureFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys: ARG_PARAM1 holds the ItemNode and this one the ScreenNode; both are written by
     * newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the document picker, kept apart from UCrop.REQUEST_CROP so both results can
     * share onActivityResult.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 1001;
    private static final int CROP_PHOTO = 18;

    /**
     * onCreateView reads both nodes without a null check, so the fragment has to be created
     * through newInstance.
     */
    private ItemNode itemNode;
    private ScreenNode screenNode;
    /**
     * Host activity, set in onAttach and cleared in onDetach; notifyWindow does nothing while it
     * is null.
     */
    private OnFragmentInteractionListener mListener;


    /**
     * The view fields are package-private so PictureFragment_ViewBinding, in the same package, can
     * assign them after inflation.
     */
    Button selectPic;

    Spinner scale;

    TextView name;

    RecyclerView gifList;

    private CrossGifPickAdapter adapter;
    /**
     * Stays an empty list if listing the assets throws, and the grid then shows nothing; click
     * positions index into this same list.
     */
    private List<String> gifs = new ArrayList<>();


    public PictureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PictureFragment.
     */
    public static PictureFragment newInstance(ItemNode itemNode, ScreenNode screenNode) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, itemNode);
        args.putSerializable(ARG_PARAM2, screenNode);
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

        // Registered here and unregistered in onDetach, so onItemPicChanged also receives the code
        // 22 events this fragment posts itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_picture, container, false);
        // Fills the package-private view fields; every step below uses them.
        ButterKnife.bind(this, root);

        ViewGroup.LayoutParams params = name.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        name.setLayoutParams(params);

        setPicName();

        // Spinner position and scale type share one numbering: the stored value is used as the
        // position here, and the chosen position is stored back as a short below.
        scale.setSelection(itemNode.getScaleType(), true);
        scale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemNode.setScaleType((short) position);
                ItemNodeMsgEvent event = new ItemNodeMsgEvent();
                // A fresh event with no code set is sent; notifyWindow only fills in the code 4096
                // when it is given null.
                notifyWindow(event);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The GIF grid is only filled for cross-type screens; for other types gifList gets no
        // adapter.
        if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {
            try {
                String[] list = getActivity().getAssets().list("pics/cross_gif");
                if (list != null)
                    gifs = Arrays.asList(list);
            } catch (IOException e) {
                e.printStackTrace();
            }
            adapter = new CrossGifPickAdapter(getContext(), gifs);
            gifList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            gifList.setAdapter(adapter);

            adapter.setItemClickListener(new CrossGifPickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Asset-relative path, e.g. a.gif at the clicked position gives
                    // pics/cross_gif/a.gif, which setPicName later shows as a.gif.
                    String path = String.format("pics/cross_gif/%s", gifs.get(position));
                    itemNode.setImagePath(path);
                    // A grid GIF also forces scale type 2, and the spinner is moved to match so
                    // model and spinner agree.
                    itemNode.setScaleType((short) 2);
                    scale.setSelection(2, true);
                    notifyWindow(null);

                    // Code 22 is what onItemPicChanged reacts to, so this post is how the name
                    // label gets refreshed.
                    EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                }
            });
        }

        return root;
    }

    /**
     * Shows the text after the last slash: pics/cross_gif/a.gif shows a.gif, while a path with no
     * slash gives lastIndexOf -1 and so the whole string. A null path leaves the label unchanged.
     */
    private void setPicName() {
        String path = itemNode.getImagePath();
        if (path != null)
            name.setText(path.substring(path.lastIndexOf("/") + 1));
    }

    /**
     * Called through the binding class for the select button. The picker result returns to
     * onActivityResult under PHOTO_PICKED_WITH_DATA.
     */
    void btnClick(View button) {
        if (button.getId() == R.id.btn_select_picture) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two stages share this method: the picker result either finishes at once for GIFs or
        // starts UCrop, and UCrop's result comes back here under UCrop.REQUEST_CROP.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri target = UCrop.getOutput(data);
                    String path = FileUtil.getPath(getContext(), target);
                    // Without a file path for the cropped output, nothing is stored or announced.
                    if (path == null) return;
                    itemNode.setImagePath(path);
                    notifyWindow(null);
                    EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                }
            }
        } else if (requestCode == PHOTO_PICKED_WITH_DATA) {
            if (data != null) {
                Uri target = data.getData();
                String path = FileUtil.getPath(getContext(), target);
                if (path != null && FileUtil.fileExist(path)) {
                    // GIFs skip cropping: BitmapUtil.scaleSelectImage yields the path to store,
                    // and a null result drops the pick with no message.
                    if (path.endsWith(".gif")) {
                        String str = BitmapUtil.scaleSelectImage(path);
                        if (str != null) {
                            itemNode.setImagePath(str);
                            notifyWindow(null);
                            EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                        }
                    } else {
                        File base = new File(path);
                        String bName = base.getName();
                        // Keeps at most the last 20 characters of the file name for the crop
                        // output, e.g. background_picture_01.png (25 characters) becomes
                        // round_picture_01.png; shorter names are kept whole.
                        String tName = bName.length() > 20 ? bName.substring(bName.length() - 20) : bName;
                        File destination = new File(MyApplication.ImageDir + tName);
                        // UCrop is given a content URI for the source and a file URI under
                        // MyApplication.ImageDir for its output.
                        target = FileUtil.getImageContentUri(getContext(), base);
                        if (target != null) {
                            UCrop crop = UCrop.of(target, Uri.fromFile(destination));
                            UCrop.Options options = new UCrop.Options();
                            options.setFreeStyleCropEnabled(true);
                            crop.withOptions(options);//这里设置类型
                            // Passing this fragment routes the crop result to this fragment's
                            // onActivityResult.
                            crop.start(getContext(), this);
                        } else {
                            Toast.makeText(getContext(), "load image failed", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(getContext(), R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context throws at once.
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
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches the name view; only code 22 is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemPicChanged(ItemNodeMsgEvent event) {
        if (event.getCode() == 22) {
            setPicName();
        }
    }

    /**
     * Sends the event, with the current item node set on it, to the host. A null event is replaced
     * by a new one with code 4096, and a non-null one keeps whatever code it already has.
     */
    private void notifyWindow(ItemNodeMsgEvent event) {
        if (mListener != null) {
            if (event == null) {
                event = new ItemNodeMsgEvent();
                event.setCode(4096);
            }
            event.setItemNode(itemNode);
            mListener.onFragmentInteraction(PictureFragment.this, event);
        }
    }
}
