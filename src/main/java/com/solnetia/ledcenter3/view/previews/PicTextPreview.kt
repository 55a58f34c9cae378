/*
 * Previews a picture-text item as an animation. The item's text is converted to frames and
 * rendered to bitmaps on a background coroutine. Those bitmaps become AnimationDrawable frames
 * loaded into contentView, over a background image loaded into backView. updateContent restarts
 * rendering, and rendering is cancelled when the view leaves the window.
 */
package com.solnetia.ledcenter3.view.previews

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import com.bumptech.glide.Glide
import com.solnetia.ledcenter3.treeview.node.ItemNode
import com.solnetia.ledcenter3.treeview.node.WindowNode
import com.solnetia.ledcenter3.utils.Text2ImageUtil
import com.solnetia.ledcenter3.utils.TextItemConverter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PicTextPreview : BoundsChangeColorTextPreview {
    constructor(context: Context?, attrs: AttributeSet?, windowNode: WindowNode?, itemNode: ItemNode?, scaleRatio: Int) : super(context, attrs,windowNode, itemNode, scaleRatio) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    private var renderJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a render cancelled by detaching is restarted; a job that finished normally is not
        // cancelled, so its frames are kept.
        if (renderJob?.isCancelled == true) refreshContent()
    }

    override fun onDetachedFromWindow() {
        renderJob?.cancel()
        super.onDetachedFromWindow()
    }

    private fun refreshContent() {
        bitmaps?.clear()
        // Frame rendering runs off the main thread. Storing the frames and showPreview, which
        // touches views, are switched back to Main.
        renderJob?.cancel()
        renderJob = GlobalScope.launch {
            val frames = TextItemConverter.txtToLmText(context, itemNode, 1.2f, 0)
            val frameBitmaps = Text2ImageUtil.getFrameBitmaps(frames,windowNode!!.winWidth,windowNode.winHeight,scaleRatio.toFloat(),false,context)
            withContext(Dispatchers.Main){
                bitmaps = frameBitmaps
                showPreview(itemNode)
            }
        }
    }

    override fun updateContent() {
        Glide.with(context).load("file:///android_asset/" + itemNode.colorTxtBg).into(backView)
        refreshContent()
    }

    internal fun showPreview(itemNode: ItemNode?){
        val animationDrawable = AnimationDrawable()
        for (bitmap in bitmaps) {
            val drawable : Drawable = BitmapDrawable(bitmap)
            // Each frame is shown for stayTime seconds, converted to milliseconds: stayTime 3
            // gives 3000 ms per frame.
            animationDrawable.addFrame(drawable, itemNode!!.stayTime * 1000)
        }
        Glide.with(context).load(animationDrawable).into(contentView)
    }
}
