/*
 * Lets the user pick a picture and returns its path to the caller in the PicturePath extra with
 * RESULT_OK. Sources are a four-column grid of GIFs from the pics/cross_gif assets, returned as an
 * asset-relative path, and the system document picker. Picked GIFs pass through
 * BitmapUtil.scaleSelectImage, and other images through a UCrop pass whose output path is
 * returned. The activity finishes as soon as a result is set; a step that yields no path leaves it
 * open with no result.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.CrossGifPickAdapter;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectActivity extends AppCompatActivity {
    /**
     * Request code for the document picker, distinct from UCrop.REQUEST_CROP so both results can
     * share onActivityResult.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 16;

    /**
     * Package-private so PictureSelectActivity_ViewBinding can fill it during ButterKnife.bind.
     */
    RecyclerView gifList;

    private CrossGifPickAdapter adapter;
    private List<String> gifs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        // Must follow setContentView, since binding searches the content that was just set.
        ButterKnife.bind(this);

        try {
            String[] list = getAssets().list("pics/cross_gif");
            if (list != null)
                gifs = Arrays.asList(list);
        } catch (IOException e) {
            e.printStackTrace();
        }

        adapter = new CrossGifPickAdapter(this, gifs);
        gifList.setLayoutManager(new GridLayoutManager(this, 4));
        gifList.setAdapter(adapter);

        adapter.setItemClickListener(new CrossGifPickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Grid picks skip cropping: the asset-relative path, e.g. pics/cross_gif/a.gif, is
                // returned directly.
                String path = String.format("pics/cross_gif/%s", gifs.get(position));
                Intent data = new Intent();
                data.putExtra("PicturePath", path);
                setResult(Activity.RESULT_OK, data);
                PictureSelectActivity.this.finish();
            }
        });
    }

    /**
     * Only the album frame is handled; any other id falls through the switch with no effect.
     */
    void onBtnClick(View button) {
        switch (button.getId()) {
            case R.id.fl_sysAlbum_picSelect:
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_PICKED_WITH_DATA) {
            if (data != null) {
                Uri target = data.getData();
                String path = FileUtil.getPath(this, target);
                // A path that cannot be resolved or does not exist only shows a toast, and the
                // activity stays open.
                if (path != null && FileUtil.fileExist(path)) {
                    if (path.endsWith(".gif")) {
                        String str = BitmapUtil.scaleSelectImage(path);
                        // A null result from the GIF scaling leaves the activity open with no
                        // result set.
                        if (str != null) {
                            Intent intent = new Intent();
                            intent.putExtra("PicturePath", str);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        File base = new File(path);
                        String bName = base.getName();
                        // Same trimming as in the fragment: only the last 20 characters of the
                        // name are kept for the output file under MyApplication.ImageDir.
                        String tName = bName.length() > 20 ? bName.substring(bName.length() - 20) : bName;
                        File destination = new File(MyApplication.ImageDir + tName);
                        target = FileUtil.getImageContentUri(this, base);
                        UCrop crop = UCrop.of(target, Uri.fromFile(destination));
                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(true);
                        crop.withOptions(options);//这里设置类型
                        // The crop result comes back to this activity's onActivityResult under
                        // UCrop.REQUEST_CROP.
                        crop.start(this);
                    }
                } else {
                    Toast.makeText(this, R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // Only a successful crop whose output maps to a file path ends the activity.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri target = UCrop.getOutput(data);
                    String path = FileUtil.getPath(this, target);
                    if (path != null) {
                        Intent intent = new Intent();
                        intent.putExtra("PicturePath", path);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }
}
