/*
 * Renders a text item into preview frames on a background coroutine and plays them as a frame
 * animation in this view. updateContent calls refreshContent, which cancels any earlier render and
 * picks a renderer by contentPattern. On the main thread it then stores the frames in bitmaps and
 * calls showPreview, which builds an AnimationDrawable and loads it through Glide. The render job
 * is cancelled on detach and restarted on attach if it had been cancelled.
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

class TextPreview : BoundsChangeTextPreview {
    constructor(
        context: Context,
        attrs: AttributeSet?,
        windowNode: WindowNode?,
        itemNode: ItemNode?,
        scaleRatio: Int,
        fontLib: Int
    ) : super(context, attrs, windowNode, itemNode, scaleRatio) {
        // fontLib is passed only to the matrix renderer; the three-argument constructor leaves it
        // at 0.
        this.fontLib = fontLib
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * A contentPattern equal to 0 selects the converter path; any other value uses
     * getFrameBitmapsMatrix.
     */
    private val normalContentPattern: Short = 0
    private var fontLib = 0
    private var renderJob: Job? = null

    /** Renders the frames off the main thread, then shows them on the main thread. */
    private fun refreshContent() {
        bitmaps?.clear()
        // The earlier job is cancelled before a new one starts, so only the latest render goes on
        // to show its frames.
        renderJob?.cancel()
        renderJob = GlobalScope.launch {
            val frameBitmaps = if (itemNode!!.contentPattern == normalContentPattern) {
                val taskInfo = TextItemConverter.txtToLmText(
                    context, itemNode, 1.2f, 0
                )
                Text2ImageUtil.getFrameBitmaps(
                    taskInfo,
                    windowNode!!.winWidth,
                    windowNode!!.winHeight,
                    scaleRatio.toFloat(), false, context
                )
            } else {
                Text2ImageUtil.getFrameBitmapsMatrix(
                    itemNode, windowNode, context, scaleRatio, fontLib
                )
            }
            // Storing the frames, the drawable and the Glide load run on the main thread, so a
            // cancelled render cannot replace newer frames. The refreshing flag is cleared only
            // after the new frames are shown.
            withContext(Dispatchers.Main) {
                bitmaps = frameBitmaps
                showPreview(itemNode)
                itemNode!!.isRefreshing = false
            }
        }
    }

    fun showPreview(itemNode: ItemNode?) {
        val animationDrawable = AnimationDrawable()
        for (bitmap in bitmaps) {
            val frame: Drawable = BitmapDrawable(bitmap)
            // addFrame takes milliseconds, so stayTime is multiplied by 1000; a stayTime of 2
            // gives each frame 2000 ms.
            animationDrawable.addFrame(frame, itemNode!!.stayTime * 1000)
        }
        Glide.with(context).load(animationDrawable).into(this)
    }

    override fun updateContent() {
        refreshContent()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A job that finished normally is not cancelled, so only a render stopped by
        // onDetachedFromWindow is started again here.
        if (renderJob?.isCancelled == true) {
            refreshContent()
        }
    }

    override fun onDetachedFromWindow() {
        renderJob?.cancel()
        super.onDetachedFromWindow()
    }
}
