/*
 * Interactive view that draws one stamp bitmap through a Matrix, with a frame, a rotate/scale
 * button at the top-right corner and a delete button at the bottom-left. srcPs holds nine points
 * of the untransformed bitmap. Each change goes through setMatrix, which remaps those points into
 * dstPs and the bounds into dstRect. dispatchTouchEvent classifies each touch with
 * getOperationType, then translates, rotates and scales, or deletes, and stores the type in
 * lastOperType, which also decides whether the frame is drawn. setStampBitmap must run before any
 * transform method, since it creates the matrix and the point arrays.
 */
package com.fentelio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * 编辑图片：旋转、移动、缩放、删除等操作
 */
public class MLSStampView extends View {
	private int mainBmpWidth ,mainBmpHeight;//主图片的宽高
	private int editBmpWidth ,editBmpHeight;//编辑按钮的宽度和高度
	private int deleteBmpWidth ,deleteBmpHeight;//删除按钮的宽度和高度
	private Bitmap mainBmp,editBmp,deleteBmp;
	
	private float preDegree,lastDegree;//手指点移动过程中，图片旋转前和后的旋转角度
	private int cpExt=15;//控制按钮触摸区域的扩展距离
	private Point centerPoint = new Point() ,prePivot,lastPivot,lastPoint;//点移动过程中，两点相对于图片中心点的坐标
	
	private Paint bitmapPaint,framePaint,paintRect;//画笔
	
	/**
	 * Pair i is control point CTR_* i (x at 2i, y at 2i+1): [4],[5] is the top-right button,
	 * [12],[13] the bottom-left button, and [16],[17] the centre.
	 */
	private float srcPs[],dstPs[];//图片控制点的原始坐标和变换后坐标
	private Matrix matrix;//图片的转换矩阵
	private static final int OPER_DELETE = 3;
	
	public MLSStampView(Context context) {
		super(context);
		initData();
	}
	public MLSStampView(Context context,AttributeSet attrs,Bitmap srcBitmap,Bitmap controlBitmap) {
		super(context,attrs);
		initData();
		setStampBitmap(srcBitmap, false);
		setStampEditBitmap(controlBitmap, null);
	}
	
	/**
	 * A null bitmap only clears mainBmp, so onDraw stops drawing. A non-null bitmap resets the
	 * total scale and selection and rebuilds the points, rectangles and an identity matrix. Halves
	 * truncate, so a width of 101 gives a mid x of 50.
	 */
	public void setStampBitmap(Bitmap bitmap, boolean recycle) {
		if (bitmap == null) {
			mainBmp = bitmap;
			postInvalidate();
			return;
		}
		if (mainBmp!=null && recycle) {
			mainBmp.recycle();
			mainBmp = null;
		} 
		mTotalScaleValue = 1.0f;
		lastOperType = OPER_SELECTED;
		
		mainBmp = bitmap;
		if(mainBmp != null){
			mainBmpWidth = mainBmp.getWidth();
			mainBmpHeight = mainBmp.getHeight();
			
			srcPs = new float[]{
					0, 0,
					mainBmpWidth/2, 0,
					mainBmpWidth, 0,
					mainBmpWidth, mainBmpHeight/2,
					mainBmpWidth, mainBmpHeight,
					mainBmpWidth/2, mainBmpHeight,
					0, mainBmpHeight,
					0, mainBmpHeight/2,
					mainBmpWidth/2, mainBmpHeight/2//中心点
					};
			dstPs = srcPs.clone();
			
			srcRect = new RectF(0,0,mainBmpWidth,mainBmpHeight);
			dstRect =  new RectF();
			matrix = new Matrix();
			centerPoint.x = (int)dstPs[16];
			centerPoint.y = (int)dstPs[17];
			prePivot = new Point(mainBmpWidth/2,mainBmpHeight/2);
			lastPivot = new Point(mainBmpWidth/2,mainBmpHeight/2);
			lastPoint = new Point(0,0);
			setMatrix(OPER_SELECTED);
			
			// Starts from the angle of the top-right corner seen from the centre (45 for a
			// square), so a drag from that corner begins with no rotation.
			lastDegree = computeDegree(new Point((int)dstPs[4],(int)dstPs[5]),new Point((int)dstPs[16],(int)dstPs[17]));
		
			postInvalidate();
		}
	}
	
	public void initCenterTranslate(float dx,float dy) {
		centerPoint.x = (int)dstPs[16];
		centerPoint.y = (int)dstPs[17];
		//将图片中心移动到指定点
		deltaX = dx - centerPoint.x;
		deltaY = dy - centerPoint.y;
		matrix.postTranslate(deltaX, deltaY);
		setMatrix(OPER_SELECTED);
	}
	
	/**
	 * Moves by the change of pivot since the previous call; lastPivot starts at the bitmap centre.
	 */
	public void  setTranslate(int x,int y, int lastPointX, int lastPointY) {
		lastPoint.x = lastPointX;
		lastPoint.y = lastPointY;
		prePivot.x = x;
		prePivot.y = y;
		deltaX = prePivot.x - lastPivot.x;
		deltaY = prePivot.y - lastPivot.y;
		lastPivot.x = prePivot.x;
		lastPivot.y = prePivot.y;
		setMatrix(OPER_TRANSLATE);
	}
	
	/**
	 * The degree is absolute: only its difference from the last angle is posted, about the current
	 * centre.
	 */
	public void setRotateDegree(float degree) {
		preDegree = degree;
		matrix.postRotate(preDegree-lastDegree, dstPs[16], dstPs[17]);
		lastDegree = preDegree;
		setMatrix(OPER_SELECTED);
	}
	
	/**
	 * Relative: each call multiplies the current size, and mTotalScaleValue keeps the running
	 * product.
	 */
	public void setScaleValue(float scale) {
		centerPoint.x = (int)dstPs[16];
		centerPoint.y = (int)dstPs[17];
		matrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
		mTotalScaleValue *= scale;
		setMatrix(OPER_SELECTED);
		scaleValue = scale;
	}
	
	/**
	 * zoomX is the smallest integer n with width/n not above screenWidth, plus one. For width 2500
	 * on a 1080 screen, n = 3 and zoomX = 4, giving a scale of 0.25. A bitmap narrower than the
	 * screen is still halved.
	 */
	public void adaptScreen(int screenWidth, int screenHeight) {
		
		float zoomX = 1.0f ;
		while (mainBmpWidth/zoomX > screenWidth) {
			zoomX++;
		}
		zoomX += 1;
		mainBmpWidth /= zoomX;
		mainBmpHeight /= zoomX;
		
		centerPoint.x = (int)dstPs[16];
		centerPoint.y = (int)dstPs[17];
		matrix.postScale(1/zoomX, 1/zoomX, centerPoint.x, centerPoint.y);
		setMatrix(OPER_SELECTED);
		scaleValue = 1/zoomX;
	}
		
	public void setStampEditBitmap(Bitmap editBitmap, Bitmap deleteBitmap) {
		if (editBitmap != null) {
			editBmp = editBitmap;
			editBmpWidth = editBmp.getWidth();
			editBmpHeight = editBmp.getHeight();
		}
		if (deleteBitmap != null) {
			deleteBmp = deleteBitmap;
			deleteBmpWidth = deleteBmp.getWidth();
			deleteBmpHeight = deleteBmp.getHeight();
		}
		postInvalidate();
	}
	
	//默认设置选中状态，绘制边框
	private static final int OPER_SELECTED = 0;
	private static final int OPER_UNSELECTED = -1;
	private static final int OPER_TRANSLATE = 1;
	private static final int OPER_SCALE_ROTATE = 2;
	private int lastOperType=OPER_SELECTED;//记录动作前图片控制点的状态
	
	private static final int CTR_NONE   = -1;
	private static final int CTR_LEFT_TOP = 0;
	private static final int CTR_MID_TOP  = 1;
	private static final int CTR_RIGHT_TOP= 2;
	private static final int CTR_RIGHT_MID= 3;
	private static final int CTR_RIGHT_BOTTOM  = 4;
	private static final int CTR_MID_BOTTOM  = 5;
	private static final int CTR_LEFT_BOTTOM = 6;
	private static final int CTR_LEFT_MID = 7;
	private static final int CTR_MID_MID = 8;
	
	private void initData() {
		paintRect = new Paint();
		paintRect.setColor(Color.TRANSPARENT);
		paintRect.setAntiAlias(true);
		framePaint = new Paint();
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(4);
		framePaint.setAntiAlias(true);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setAntiAlias(true);
	}
	
	private float deltaX=0,deltaY=0;
	private float scaleValue=1;
	private float mTotalScaleValue = 1.0f;
	
	/**
	 * The scale and rotate pivots are the centre from before this change; scaling about the centre
	 * leaves it fixed. Every call remaps dstPs and dstRect, which the hit tests and frame drawing
	 * read.
	 */
	private void setMatrix (int type){
		switch(type){
		case OPER_TRANSLATE:
			matrix.postTranslate(deltaX, deltaY);
			break;
		case OPER_SCALE_ROTATE:
			matrix.postScale(scaleValue, scaleValue,centerPoint.x, centerPoint.y);
			matrix.postRotate(preDegree-lastDegree, dstPs[16], dstPs[17]);
			mTotalScaleValue *= scaleValue;
			lastDegree = preDegree;
			break;
		case OPER_SELECTED:
			break;
		case OPER_UNSELECTED:
			break;
		default :
			break;
		}	
		// 更新图片的矩形变换点
		matrix.mapPoints(dstPs, srcPs);
		// dstRect is the axis-aligned bounds, so for a rotated stamp isOnPic also accepts touches
		// just outside the image's corners.
		matrix.mapRect(dstRect, srcRect);
	}
	
	private int current_ctr = -1;
	private RectF dstRect,srcRect;//矩形变形的起始点和终点	
	/**
	 * Returns lastOperType unless the event changes it. DOWN records the touched control in
	 * current_ctr for the whole gesture. A MOVE after a top-right press scales and rotates.
	 * Otherwise translating starts only from SELECTED, and later moves stay TRANSLATE because that
	 * becomes lastOperType. UP keeps the previous type.
	 */
	private int getOperationType(MotionEvent event){		
		int type = lastOperType;
		int evX = (int)event.getX();
		int evY = (int)event.getY();
		
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:
			current_ctr = isOnCP(evX, evY);
			//点击位于图片及控制按钮之外
			if(current_ctr == -1 && !isOnPic(evX, evY)){
				type = OPER_UNSELECTED;
			}
			else if(current_ctr == CTR_LEFT_BOTTOM){
				type = OPER_DELETE; //delete picture
			}
			else{//点击位于图片或者编辑按钮
				type = OPER_SELECTED;
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			//点击右上角按钮，旋转并放大缩小图片
			if(current_ctr != -1 && current_ctr == CTR_RIGHT_TOP){
				type = OPER_SCALE_ROTATE;
			}
			//移动整个图片
			else if(lastOperType == OPER_SELECTED){
				type = OPER_TRANSLATE;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			break;
		}
		return type;
	}
	
	//判定点是否位于图片上
	private boolean isOnPic(int x,int y){
		if(dstRect.contains(x, y))
			return true;
		return false;
	}
	
	//判定点击是否位于编辑按钮或删除按钮上
	private int isOnCP(int evx,int evy){
		int ctr=-1;
		Rect rect;
		if(editBmp !=null){
			rect = new Rect((evx-editBmpWidth/2-cpExt),
					evy-editBmpHeight/2-cpExt,
					evx+editBmpWidth/2+cpExt,
					evy+editBmpHeight/2+cpExt);
			if(rect.contains((int)dstPs[4], (int)dstPs[5]))			
				ctr = CTR_RIGHT_TOP;
			else if(rect.contains((int)dstPs[CTR_LEFT_BOTTOM*2], (int)dstPs[CTR_LEFT_BOTTOM*2+1]))
				ctr = CTR_LEFT_BOTTOM;
		}
		return ctr;		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// There is nothing to transform before setStampBitmap has run, but the event is still
		// consumed.
		if (dstRect == null || dstPs == null || lastPoint == null) {
			return true;
		}
		int evX = (int)event.getX();
		int evY = (int)event.getY();
		
		int currentEvent = getOperationType(event);
		switch(currentEvent){
			case OPER_TRANSLATE:
				translate(evX,evY);
				break;
			case OPER_SCALE_ROTATE:
				rotateAndScale(event);
				break;		
			case OPER_DELETE:
				setStampBitmap(null, false);
				break;
		}
		// Stored after handling, so translate sees the previous position.
		lastPoint.x = evX;
		lastPoint.y = evY;
		lastOperType = currentEvent;
		invalidate();
		return true;
	}
	
	/**
	 * The pivot follows the finger, and deltaX/deltaY equal the finger's change: lastPoint
	 * (100,100) and an event at (110,95) post (10,-5).
	 */
	private void translate(int evx,int evy){
		prePivot.x += (evx - lastPoint.x);
		prePivot.y += (evy - lastPoint.y);
		deltaX = prePivot.x - lastPivot.x;
		deltaY = prePivot.y - lastPivot.y;
		lastPivot.x = prePivot.x;
		lastPivot.y = prePivot.y;
		setMatrix(OPER_TRANSLATE);
	}
	
	/**
	 * Scale is the finger's distance from the centre divided by the top-right corner's distance
	 * from it: 120 over 100 gives 1.2. With two pointers the angle is taken between them.
	 */
	private void rotateAndScale(MotionEvent event){
		int pointIndex = CTR_RIGHT_TOP*2;
		float px = dstPs[pointIndex];
		float py = dstPs[pointIndex+1];
		float evx = event.getX();
		float evy = event.getY();
		centerPoint.x = (int)dstPs[16];
		centerPoint.y = (int)dstPs[17];
		float temp1 = getDistanceOfTwoPoints(px,py, centerPoint.x,centerPoint.y);
		float temp2 = getDistanceOfTwoPoints(evx,evy, centerPoint.x,centerPoint.y);
		scaleValue = temp2/temp1;
		if (event.getPointerCount() == 2) {
			preDegree = computeDegree(new Point((int)event.getX(0),(int)event.getY(0)),new Point((int)event.getX(1),(int)event.getY(1)));
		} else {
			preDegree = computeDegree(new Point((int)event.getX(),(int)event.getY()),new Point((int)dstPs[16],(int)dstPs[17]));
		}
		setMatrix(OPER_SCALE_ROTATE);
	}
	
	// 计算两点连线的旋转角度
	public float computeDegree(Point p1, Point p2) {
		float tran_x = p1.x - p2.x;
		float tran_y = p1.y - p2.y;
		float degree = 0;
		float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
		if (!Float.isNaN(angle)) {
			if (tran_x >= 0 && tran_y <= 0) { // 第一象限
				degree = angle;
			} else if (tran_x <= 0 && tran_y <= 0) { // 第二象限
				degree = angle;
			} else if (tran_x <= 0 && tran_y >= 0) { // 第三象限
				degree = -180 - angle;
			} else if (tran_x >= 0 && tran_y >= 0) { // 第四象限
				degree = 180 - angle;
			}
		}
		return degree;
	}
		
	//计算两点间的距离
	private float getDistanceOfTwoPoints(float x1,float y1,float x2, float y2){
		float distance=0f;
		distance = (float)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
		return distance;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (!isStampDelete()) {
			canvas.drawBitmap(mainBmp, matrix, bitmapPaint);
			drawEditMode(canvas);
		}
	}
	
	private void drawEditMode(Canvas canvas) {
		// The frame and buttons are hidden only in OPER_UNSELECTED, which a tap outside the image
		// or saveToBitmap sets.
		if (lastOperType != OPER_UNSELECTED) {
			drawFrame(canvas);
			drawControlButton(canvas);
		}
	}
	
	private void drawFrame(Canvas canvas) {
		//绘制边框
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[4], dstPs[5], framePaint);
		canvas.drawLine(dstPs[4], dstPs[5], dstPs[8], dstPs[9], framePaint);
		canvas.drawLine(dstPs[8], dstPs[9], dstPs[12], dstPs[13], framePaint);
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[12], dstPs[13], framePaint);
	}
	
	private void drawControlButton(Canvas canvas) {
		if (editBmp != null) {
			canvas.drawBitmap(editBmp, dstPs[4] - editBmpWidth/2,dstPs[5] - editBmpHeight/2,null);
		}

		if (deleteBmp != null) {
			canvas.drawBitmap(deleteBmp, dstPs[12] - deleteBmpWidth/2,dstPs[13] - deleteBmpHeight/2,null);
		}
	}
	
	public boolean isStampDelete() {
		return  mainBmp == null;
	}
	
	/**
	 * Draws the view into a full-size bitmap and copies the centred area the size of filterBitmap
	 * onto it. A 1080x1920 view and a 1080x1080 bitmap copy from (0,420) to (1080,1500). Setting
	 * OPER_UNSELECTED first keeps the frame out of the draw.
	 */
	public void saveToBitmap(Bitmap filterBitmap) {
		lastOperType =  OPER_UNSELECTED;
		postInvalidate();
		int left = (getWidth() - filterBitmap.getWidth()) / 2;
		int right = left + filterBitmap.getWidth();
		int top = (getHeight() - filterBitmap.getHeight()) / 2;
		int bottom = top + filterBitmap.getHeight();
		Rect srcRect = new Rect(left, top, right, bottom);
		Rect dstrRect = new Rect(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
		Canvas canvas =  new Canvas(filterBitmap);
		Bitmap bitmap =  Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bitmap);
		tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
		draw(tempCanvas);
		canvas.drawBitmap(bitmap, srcRect, dstrRect, bitmapPaint);
	}
	
	public float getDegree(){
		return lastDegree;
	}
	
	/**
	 * Product of the factors from setScaleValue and scale gestures since the last non-null
	 * setStampBitmap.
	 */
	public float getScaleValue() {
		return mTotalScaleValue;
	}
	
	public int getPrePivotX() {
		return prePivot.x;
	}
	
	public int getPrePivotY() {
		return prePivot.y;
	}
	
	public int getLastPointX() {
		return lastPoint.x;
	}
	
	public int getLastPointY() {
		return lastPoint.y;
	}
}
