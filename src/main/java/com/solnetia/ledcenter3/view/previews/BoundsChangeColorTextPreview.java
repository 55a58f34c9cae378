/*
 * Provides a base Android preview for one rectangular window on an editable layout. It draws the
 * window's frame and drag handles, hit-tests touches against eight handles and the centre, and
 * moves or resizes the view. After each change it writes the new size and start position back to
 * the window node. Drag offsets come in model units and are multiplied by scaleRatio to get view
 * pixels, while the node is updated with the unscaled offsets. Layout must run once before
 * hit-testing, because the first onLayout fills the handle coordinates. Subclasses supply the
 * content through updateContent.
 */
package com.solnetia.ledcenter3.view.previews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.util.ArrayList;
import java.util.List;

public abstract class BoundsChangeColorTextPreview extends FrameLayout implements BoundsChangeView
{
	/**
	 * Stays true until the first onLayout has seeded the handle coordinates; after that only the
	 * resize methods recompute them.
	 */
	boolean isFirst=true;
	/**
	 * Local coordinates relative to the view's own top-left, indexed as listed. Handle 3 always
	 * holds (width, height), so the resize methods rebuild every other handle from it.
	 */
	float[][] four_corner_coordinate_positions=new float[8][2];// 8个控制点的坐标：0左上,1右上,2左下,3右下,4上,5下,6左,7右
	float[] centerPosition=new float[2];
	PreviewBounds bounds=null;
	protected ImageView backView,contentView;
	
	
	protected WindowNode  windowNode;
	protected ItemNode    itemNode;
	protected List<Bitmap> bitmaps=new ArrayList<Bitmap>();
	
	private View view;
	
	/**
	 * Model-to-view pixel factor: a model offset of 1 moves the view by scaleRatio pixels.
	 */
	protected int scaleRatio=1;

	public BoundsChangeColorTextPreview(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs,defStyle);
	}

	/**
	 * Inflates the item layout into this frame and grabs its two image views.
	 * setWillNotDraw(false) is needed so a FrameLayout still gets onDraw calls for the frame and
	 * handles.
	 */
	public BoundsChangeColorTextPreview(Context context, AttributeSet attrs,WindowNode windowNode,ItemNode itemNode,int scaleRatio) 
	{
		this(context,attrs,0);
		this.itemNode=itemNode;
		this.windowNode=windowNode;
		this.scaleRatio=scaleRatio;
		bounds=new PreviewBounds(four_corner_coordinate_positions);
		view = LayoutInflater.from(context).inflate(R.layout.color_text_item, this);
		backView=(ImageView) view.findViewById(R.id.iv_back_colorItem);
		contentView=(ImageView) view.findViewById(R.id.iv_content_colorItem);
		layoutParams=new FrameLayout.LayoutParams(0, 0);
		setWillNotDraw(false);

	}
	
	private LayoutParams layoutParams;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		Log.e("ChangeColorTextPreview", "onLayout");
		// Sizes the inflated child to one pixel narrower than this view and to its full height,
		// before the normal child layout runs.
		layoutParams.width=r-l-1;
		layoutParams.height=b-t;
		view.setLayoutParams(layoutParams);
		super.onLayout(changed, l, t, r, b);
		// Handles are seeded only on the first layout, so later re-layouts do not overwrite
		// coordinates the resize methods keep.
		if(isFirst)
		{
			initPositions(r-l, b-t);
			isFirst=false;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		Log.e("ChangeColorTextPreview", "onDraw");
		super.onDraw(canvas);
		// Selected windows get a yellow frame plus the touch handles; unselected ones get only a
		// white frame.
		if(windowNode.isSelected())
		{
			bounds.drawBounds(canvas,Color.YELLOW);
			bounds.drawTouchLine(canvas);
		}else 
		{
			bounds.drawBounds(canvas,Color.WHITE);
		}
	}
	
	/**
	 * 初始化图片边框四个点坐标位置
	 * @param width
	 * @param height
	 */
	@Override
	public void initPositions(int width,int height)
	{
		// Midpoint handles use integer division before storing as float, so width 101 puts handles
		// 4 and 5 at x = 50, not 50.5.
		four_corner_coordinate_positions[0][0]=0;
		four_corner_coordinate_positions[0][1]=0;
		
		four_corner_coordinate_positions[1][0]=width;
		four_corner_coordinate_positions[1][1]=0;
		
		four_corner_coordinate_positions[2][0]=0;
		four_corner_coordinate_positions[2][1]=height;
		
		four_corner_coordinate_positions[3][0]=width;
		four_corner_coordinate_positions[3][1]=height;
		
		four_corner_coordinate_positions[4][0]=width/2;
		four_corner_coordinate_positions[4][1]=0;
		
		four_corner_coordinate_positions[5][0]=width/2;
		four_corner_coordinate_positions[5][1]=height;

		four_corner_coordinate_positions[6][0]=0;
		four_corner_coordinate_positions[6][1]=height/2;
		
		four_corner_coordinate_positions[7][0]=width;
		four_corner_coordinate_positions[7][1]=height/2;
		
		centerPosition[0]=width/2;
		centerPosition[1]=height/2;
	}
	
	/**
	 * 判断该项中是否包含点（x，y）在8个固定节点的圆形区域内
	 * @param x
	 * @param y
	 * @return -1：不在
	 *           0：在左上角
	 *           1：在右上角
	 *           2：在左下角
	 *           3：在右下角
	 *           4：在上
	 *           5：在下
	 *           6：在左
	 *           7：在右
	 *           8：在中间
	 */
	@Override
	public int isInTheCornerCircle(float x,float y,int totalScaleX)
	{
        // Hit radius grows with the square root of scaleRatio + 9. With scaleRatio 1 it is
        // DENSITY_MODULUS × 8 × √10 ≈ 25.3 × DENSITY_MODULUS.
        double radia=DENSITY_MODULUS*8.0f*Math.sqrt(scaleRatio+9);//控制点的触摸判定半径
				
		// Converts the parent-space touch into this view's local space; x is first shifted by
		// totalScaleX.
		double xnew=x+totalScaleX-getLeft();//坐标转换，转化为(0,0)原点
		double ynew=y-getTop();
		int width=getWidth(),height=getHeight();
		//判断中间点是否在中间区域
		if(xnew>(float)width/5&&xnew<(float)width*4/5&&ynew>(float)height/5&&ynew<(float)height*4/5)
		{
			return 8;
		}
		
		int index=0;
		//判断0,1,2,3
		if(xnew<(float)width/3)
		{
			if(ynew<(float)height/3)
				index=0;
			else if(ynew>(float)height*2/3)
				index=2;
			else
				index=6;//判断6
		}else if(xnew>(float)width*2/3)
		{
			if(ynew<(float)height/3)
				index=1;
			else if(ynew>(float)height*2/3)
				index=3;
			else
				index=7;//判断7
		}else
		{
			if(ynew<(float)height/3)
				index=4;//判断4
			else if(ynew>(float)height*2/3)
				index=5;//判断5
		}
		
		float px=four_corner_coordinate_positions[index][0];
		float py=four_corner_coordinate_positions[index][1];
		// Continuing the example, the distance to handle 0 at (0,0) is √(100 + 25) ≈ 11.2. The
		// touch returns 0 only if the radius is at least that; otherwise it returns -1.
		double dis=Math.sqrt((float)Math.pow(xnew-px,2)+(float)Math.pow(ynew-py,2));
		if(radia>=dis)
			return index;
		
		return -1;

	}
	@Override
	public int[] getoffsetXandoffsetY(int offsetX,int offsetY,int right,int bottom)
	{
		int[] offset=new int[2];
		// Each axis is zeroed on its own when the scaled move would put the left edge below 20 or
		// the right edge past right + 20. Example: left 25, offsetX -2, scaleRatio 3 gives 19 <
		// 20, so x becomes 0 while y may still pass.
		if(getLeft()+offsetX*scaleRatio<20||getRight()+offsetX*scaleRatio>right+20)//控件的left和right
		{
			offset[0]=0;
		}else
		{
			offset[0]=offsetX;
		}
		
		if(getTop()+offsetY*scaleRatio<20||getBottom()+offsetY*scaleRatio>bottom+20)//控件的top和bottom
			offset[1]=0;
		else
			offset[1]=offsetY;
		return offset;
	}
	
	//判断该项是否包围点（x，y）
	@Override
	public int isInTheArea(float x,float y)
	{
		// Uses strict comparisons in parent coordinates, so a point exactly on an edge is outside.
		if(x>getLeft()&&x<getRight()&&y>getTop()&&y<getBottom())
			return  1;
		return -1;
	}
	/**
	 * 修改四个点的位置
	 * 图片至少16个像素,16个像素可以转化为LED屏幕的像素
	 * @param angle    被拖动的控制点序号（0-7）
	 * @param offsetX  x轴坐标偏移
	 * @param offsetY  y轴坐标偏移
	 * @param right	          屏幕最右
	 * @param bottom	  屏幕最下
	 * @param scaleRatio	 未使用，按当前控件的缩放比计算
	 * @param totalScaleX	未使用
	 * @return 是否修改成功
	 */
	@Override
	public boolean changgeFourCoodinatePositionEx(int angle,int offsetX,int offsetY,int right,int bottom,
			int scaleRatio,int totalScaleX)
	{
		// The minimum side is 16 model pixels, expressed in view pixels through this view's
		// scaleRatio. The scaleRatio parameter is shadowed and not read.
		int min=16*this.scaleRatio;//图片最小至少放大16个像素
		
		// These start as the node's current values and are changed only in an accepted case. They
		// are written back even on rejection, which then stores the same values.
		int width=windowNode.getWinWidth(),height=windowNode.getWinHeight(),startX=windowNode.getStartX(),startY=windowNode.getStartY();
		int moveX=offsetX*this.scaleRatio,moveY=offsetY*this.scaleRatio;
		boolean can_change=true;
		// Each case checks the 20-pixel margin, the outer limit and the minimum size first, then
		// updates the local handles, then moves the view. Width, height and start are updated in
		// unscaled offsets.
		switch (angle) 
		{
			case 0://左上角    X轴正偏移为向右  ,Y轴正偏移为向下
				//判断界限
				if(getLeft()+moveX<20||getTop()+moveY<20||getLeft()+moveX+min>getRight()||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					// Dragging the top-left corner right moves the view's origin right, so
					// right-side local x values shrink by the same amount to keep the right edge
					// fixed.
					four_corner_coordinate_positions[1][0]-=moveX;//左上角右顶点X方向移动

					four_corner_coordinate_positions[2][1]-=moveY;//左上角左顶点Y方向移动

					four_corner_coordinate_positions[3][0]-=moveX;
					four_corner_coordinate_positions[3][1]-=moveY;
					
					// Only the dragged edges move; the opposite edges are passed through
					// unchanged.
					layout(getLeft() + moveX, getTop() + moveY, getRight(), getBottom());
					
					width-=offsetX;
					height-=offsetY;
					startX+=offsetX;
					startY+=offsetY;
				}
				break;
			case 1://右上角
				//判断界限
				if(getRight()+moveX<20||getTop()+moveY<20||getRight()+moveX>right+20||
						getRight()+moveX<getLeft()+min||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0]+=moveX;
					four_corner_coordinate_positions[2][1]-=moveY;
					four_corner_coordinate_positions[3][0]+=moveX;
					four_corner_coordinate_positions[3][1]-=moveY;
					
					layout(getLeft(), getTop() + moveY, getRight()+moveX, getBottom());
					
					width+=offsetX;
					height-=offsetY;
					startY+=offsetY;
				}
				break;
			case 2: //左下角
				//判断界限
				if(getLeft()+moveX<20||getBottom()+moveY>bottom+20||getLeft()+moveX+min>getRight()||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0]-=moveX;
					four_corner_coordinate_positions[2][1]+=moveY;
					four_corner_coordinate_positions[3][0]-=moveX;
					four_corner_coordinate_positions[3][1]+=moveY;
					
					layout(getLeft()+moveX, getTop(), getRight(), getBottom()+moveY);
					
					width-=offsetX;
					height+=offsetY;
					startX+=offsetX;
				}
				break;
			case 3: //右下角
				//判断界限
				if(getRight()+moveX<20||getBottom()+moveY>bottom+20||getRight()+moveX>right+20||
						getRight()+moveX<getLeft()+min||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] += moveX;
					four_corner_coordinate_positions[2][1] += moveY;
					four_corner_coordinate_positions[3][0] += moveX;
					four_corner_coordinate_positions[3][1] += moveY;
					
					layout(getLeft(), getTop(), getRight()+moveX, getBottom()+moveY);
					
					width+=offsetX;
					height+=offsetY;
				}
				break;
			// Edge handles reject a zero move on their axis, while corner handles accept it and
			// re-layout unchanged.
			case 4: 
				//判断界限
				if(moveY==0||getTop()+moveY<20||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[2][1] -= moveY;
					four_corner_coordinate_positions[3][1] -= moveY;
					
					layout(getLeft(), getTop() + moveY, getRight(), getBottom());
					
					height-=offsetY;
					startY+=offsetY;
				}
				break;
			case 5: 
				//判断界限
				if(moveY==0||getBottom()+moveY>bottom+20||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[2][1] += moveY;
					four_corner_coordinate_positions[3][1] += moveY;
					
					layout(getLeft(), getTop(), getRight(), getBottom()+moveY);
					height+=offsetY;
				}
				break;
			case 6: 
				//判断界限
				if(moveX==0||getLeft()+moveX<20||getLeft()+moveX+min>getRight())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] -= moveX;
					four_corner_coordinate_positions[3][0] -= moveX;
					layout(getLeft()+moveX, getTop(), getRight(), getBottom());
					width-=offsetX;
					startX+=offsetX;
				}
				
				break;
			case 7:
				//判断界限
				if(moveX==0||getRight()+moveX>right+20||getRight()+moveX<getLeft()+min)
				{
				       
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] += moveX;
					four_corner_coordinate_positions[3][0] += moveX;
					layout(getLeft(), getTop(), getRight()+moveX, getBottom());
					width+=offsetX;
				}
				break;
			default:
				can_change=false;
				break;
		}
		// Rebuilds all eight handles and the centre from handle 3 (local width, height). Example:
		// case 3 with scaleRatio 2 and offset (5,3) moves handle 3 from (100,60) to (110,66),
		// while the node's width grows by 5 and its height by 3.
		initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
		windowNode.setWinWidth(width);
		windowNode.setWinHeight(height);
		windowNode.setStartX(startX);
		windowNode.setStartY(startY);
		return can_change;
		
	}
	/**
	 * 无边界参数，按当前控件的缩放比移动
	 * @param offsetX
	 * @param offsetY
	 * @param scaleRatio 未使用
	 * @param totalScaleX 未使用
	 */
	@Override
	public void changePosition(int offsetX,int offsetY,int scaleRatio,int totalScaleX)
	{
		// Moves the view by the scaled offset with no bounds check. Only the node's start is
		// clamped at 0, so the view can sit left of or above the origin while the node records 0.
		layout(getLeft()+offsetX*this.scaleRatio, getTop()+offsetY*this.scaleRatio, getRight()+offsetX*this.scaleRatio, getBottom()+offsetY*this.scaleRatio);
		int startX=windowNode.getStartX(),startY=windowNode.getStartY();
		startX+=offsetX;startY+=offsetY;
		windowNode.setStartX(startX<0?0:startX);
		windowNode.setStartY(startY<0?0:startY);
	}
	
	@Override
	public boolean changePosition(int offsetX, int offsetY,int scaleRatio, int totalScaleX, LongSparseArray<Pair<BoundsChangeView, ItemNode>> mapViewNodes,int outScaleX) 
	{
		// Tests the full rectangle at its target position against the other windows, and refuses
		// the move without changing anything if any overlap.
		int moveX=offsetX*this.scaleRatio,moveY=offsetY*this.scaleRatio;
		boolean hasCovered=hasCovered(getLeft()+moveX, getTop()+moveY, getWidth(), getHeight(), mapViewNodes,outScaleX);
		if(hasCovered)return false;//如果有覆盖，则不能移动
		
		layout(getLeft()+moveX, getTop()+moveY, getRight()+moveX, getBottom()+moveY);
		int startX=windowNode.getStartX(),startY=windowNode.getStartY();
		startX+=offsetX;startY+=offsetY;
		windowNode.setStartX(startX<0?0:startX);
		windowNode.setStartY(startY<0?0:startY);
		return true;
	}
	/**
	 * Returns false for an empty map. The entry whose key equals this node's id is skipped, and
	 * outScaleX is added only to the left edge before each test.
	 */
	private boolean hasCovered(int left,int top,int width,int height,LongSparseArray<Pair<BoundsChangeView, ItemNode>> mapViewNodes,int outScaleX)
	{//判断窗口是否被覆盖
		for(int i=0;i<mapViewNodes.size();i++)
		{
			if(mapViewNodes.keyAt(i)==windowNode.getId())continue;
			if(mapViewNodes.valueAt(i).first.isOverlap(left+outScaleX, top, width, height))
				return true;
		}
		return false;
	}
	@Override
	public boolean isOverlap(int left,int top,int width,int height)
	{
		// Treats rectangles as half-open, so shared edges do not count. Example: this view spans x
		// 0–50 and the candidate starts at 50, so 50 ≤ 50 means no overlap.
		return  !((left+width<=getLeft())
				||(getLeft()+getWidth()<=left)
				||(top+height<=getTop())
				||(getTop()+getHeight()<=top));
	}
	
	@Override
	public boolean changgeFourCoodinatePositionEx(int angle,int offsetX,int offsetY,int right,int bottom,
			LongSparseArray<Pair<BoundsChangeView, ItemNode>> mapViewNodes,int outScaleX)
	{
		// Without a scaleRatio parameter, both the minimum and the moves use the field. The
		// minimum is held as a float here.
		float min=16*scaleRatio;//图片最小至少放大16个像素
		
		int width=windowNode.getWinWidth(),height=windowNode.getWinHeight(),startX=windowNode.getStartX(),startY=windowNode.getStartY();
		int moveX=offsetX*scaleRatio,moveY=offsetY*scaleRatio;
		boolean can_change=true;
		switch (angle) 
		{
			// Same cases as the bounded overload, with an extra overlap test first. The candidate
			// rectangle is the one the drag would produce; for the top-left corner the origin
			// moves by (moveX, moveY) and the size shrinks by the same amounts.
			case 0://左上角    X轴正偏移为向右  ,Y轴正偏移为向下
				//判断界限和是否覆盖区域
				if(hasCovered(getLeft()+moveX, getTop()+moveY, getWidth()-moveX, getHeight()-moveY, mapViewNodes,outScaleX)||
						getLeft()+moveX<20||getTop()+moveY<20||getLeft()+moveX+min>getRight()||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0]-=moveX;//左上角右顶点X方向移动

					four_corner_coordinate_positions[2][1]-=moveY;//左上角左顶点Y方向移动

					four_corner_coordinate_positions[3][0]-=moveX;
					four_corner_coordinate_positions[3][1]-=moveY;
					
					layout(getLeft() + moveX, getTop() + moveY, getRight(), getBottom());
					
					width-=offsetX;
					height-=offsetY;
					startX+=offsetX;
					startY+=offsetY;
				}
				break;
			case 1://右上角
				//判断界限
				if(hasCovered(getLeft(), getTop()+moveY, getWidth()+moveX, getHeight()-moveY, mapViewNodes,outScaleX)||
						getRight()+moveX<20||getTop()+moveY<20||getRight()+moveX>right+20||
						getRight()+moveX<getLeft()+min||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0]+=moveX;
					four_corner_coordinate_positions[2][1]-=moveY;
					four_corner_coordinate_positions[3][0]+=moveX;
					four_corner_coordinate_positions[3][1]-=moveY;
					
					layout(getLeft(), getTop() + moveY, getRight()+moveX, getBottom());
					
					width+=offsetX;
					height-=offsetY;
					startY+=offsetY;
				}
				break;
			case 2: //左下角
				//判断界限
				if(hasCovered(getLeft()+moveX, getTop(), getWidth()-moveX, getHeight()+moveY, mapViewNodes,outScaleX)||
						getLeft()+moveX<20||getBottom()+moveY>bottom+20||getLeft()+moveX+min>getRight()||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0]-=moveX;
					four_corner_coordinate_positions[2][1]+=moveY;
					four_corner_coordinate_positions[3][0]-=moveX;
					four_corner_coordinate_positions[3][1]+=moveY;
					
					layout(getLeft()+moveX, getTop(), getRight(), getBottom()+moveY);
					
					width-=offsetX;
					height+=offsetY;
					startX+=offsetX;
				}
				break;
			case 3: //右下角
				//判断界限
				if(hasCovered(getLeft(), getTop(), getWidth()+moveX, getHeight()+moveY, mapViewNodes,outScaleX)||
						getRight()+moveX<20||getBottom()+moveY>bottom+20||getRight()+moveX>right+20||
						getRight()+moveX<getLeft()+min||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] += moveX;
					four_corner_coordinate_positions[2][1] += moveY;
					four_corner_coordinate_positions[3][0] += moveX;
					four_corner_coordinate_positions[3][1] += moveY;
					
					layout(getLeft(), getTop(), getRight()+moveX, getBottom()+moveY);
					
					width+=offsetX;
					height+=offsetY;
				}
				break;
			case 4: 
				//判断界限
				if(hasCovered(getLeft(), getTop()+moveY, getWidth(), getHeight()-moveY, mapViewNodes,outScaleX)||
						moveY==0||getTop()+moveY<20||getTop()+moveY+min>getBottom())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[2][1] -= moveY;
					four_corner_coordinate_positions[3][1] -= moveY;
					
					layout(getLeft(), getTop() + moveY, getRight(), getBottom());
					
					height-=offsetY;
					startY+=offsetY;
				}
				break;
			case 5: 
				//判断界限
				if(hasCovered(getLeft(), getTop(), getWidth(), getHeight()+moveY, mapViewNodes,outScaleX)||
						moveY==0||getBottom()+moveY>bottom+20||getBottom()+moveY<getTop()+min)
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[2][1] += moveY;
					four_corner_coordinate_positions[3][1] += moveY;
					
					layout(getLeft(), getTop(), getRight(), getBottom()+moveY);
					height+=offsetY;
				}
				break;
			case 6: 
				//判断界限
				if(hasCovered(getLeft()+moveX, getTop(), getWidth()-moveX, getHeight(), mapViewNodes,outScaleX)||
						moveX==0||getLeft()+moveX<20||getLeft()+moveX+min>getRight())
				{
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] -= moveX;
					four_corner_coordinate_positions[3][0] -= moveX;
					layout(getLeft()+moveX, getTop(), getRight(), getBottom());
					width-=offsetX;
					startX+=offsetX;
				}
				
				break;
			case 7:
				//判断界限
				if(hasCovered(getLeft(), getTop(), getWidth()+moveX, getHeight(), mapViewNodes,outScaleX)||
						moveX==0||getRight()+moveX>right+20||getRight()+moveX<getLeft()+min)
				{
				       
					can_change=false;
				}else 
				{
					four_corner_coordinate_positions[1][0] += moveX;
					four_corner_coordinate_positions[3][0] += moveX;
					layout(getLeft(), getTop(), getRight()+moveX, getBottom());
					width+=offsetX;
				}
				break;
			default:
				can_change=false;
				break;
		}
		// Handles are rebuilt and the node is written even when a case was rejected, matching the
		// bounded overload.
		initPositions((int) four_corner_coordinate_positions[3][0], (int) four_corner_coordinate_positions[3][1]);
		windowNode.setWinWidth(width);
		windowNode.setWinHeight(height);
		windowNode.setStartX(startX);
		windowNode.setStartY(startY);
		return can_change;
		
	}				
	/**
	 * Subclasses put their rendering here, typically into backView, contentView and the bitmaps
	 * list.
	 */
	public abstract void updateContent();
}
