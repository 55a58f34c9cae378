/*
 * Declares what the preview editor needs from a frame that can be dragged: handle and area hit
 * tests, offset clamping, resizing, moving and overlap tests, with or without a map of other
 * views. Its constants set the touch radius and the minimum side.
 */
package com.solnetia.ledcenter3.view.previews;

import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.treeview.node.ItemNode;

public interface BoundsChangeView {
    /**
     * Floors the screen density at 3, so a density of 2 still gives 3.
     */
    float DENSITY_MODULUS = Math.max(MyApplication.density, 3);
    int SCALE_MODULUS = 9;
    int RADIUS_MODULUS = 8;
    /**
     * Minimum side in window units; the implementation shown multiplies it by scaleRatio.
     */
    int MINIMUN_HEIGHT = 16;

    /**
     *  初始化坐标位置
     */
    void initPositions(int l, int h);

    /**
     *  根据xy位置判断在哪个角落的圆内
     */
    int isInTheCornerCircle(float x, float y, int endX);

    /**
     * 获取x和y的偏移量
     */
    int[] getoffsetXandoffsetY(int x, int y, int width, int height);

    /**
     * 判断是否在单个元素范围内
     */
    int isInTheArea(float x, float y);

    /**
     * 改变四个坐标
     */
    boolean changgeFourCoodinatePositionEx(int pos_mCorner, int mMoveX, int mMoveY, int maxWidth, int maxHeight, int i, int choiceHeight);

    /**
     * 改变位置坐标
     */
    void changePosition(int centerXOffset, int centerYOffset, int LeftX, int RightY);

    /**
     * 改变坐标
     */
    boolean changePosition(int centerXOffset, int centerYOffset, int LeftX, int RightY, LongSparseArray<Pair<BoundsChangeView, ItemNode>> viewUUIDMap_line, int isTextMap_line);

    /**
     * 判断是否重合
     */
    boolean isOverlap(int x, int y, int width, int height);

    /**
     * 改变四个坐标
     */
    boolean changgeFourCoodinatePositionEx(int pos_mCorner, int mMoveX, int mMoveY, int maxWidth, int maxHeight, LongSparseArray<Pair<BoundsChangeView, ItemNode>> viewUUIDMap_line, int isTextMap_line);
}
