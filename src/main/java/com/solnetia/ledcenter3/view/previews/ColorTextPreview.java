/*
 * Previews coloured text on top of BoundsChangeTextPreview. The constructor starts a Glide load of
 * the item's background image from the app's assets into a target bound to this view. Every
 * callback of that target has an empty body.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

public class ColorTextPreview extends BoundsChangeTextPreview {
    public ColorTextPreview(Context context, AttributeSet attrs, WindowNode windowNode, ItemNode itemNode,int maxHeight) {
        super(context, attrs,windowNode,itemNode,maxHeight);
        Glide.with(context).load("file:///android_asset/"+itemNode.getColorTxtBg()).into(new CustomViewTarget(this) { //加载指定文件图片
            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }


            @Override
            public void onResourceReady(Object resource, Transition transition) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {

            }
        });

    }
    /**
     * Overridden with an empty body, so calling updateContent on this preview changes nothing.
     */
    @Override
    public void updateContent() {

    }




}
