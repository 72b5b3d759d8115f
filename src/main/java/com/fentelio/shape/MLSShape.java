/*
 * Base for drawable quads. Subclasses supply vertex and texture coordinates and fill the two float
 * buffers, while this class holds one GL texture handle. setTextureBitmap uploads into that
 * handle, and deleteImageTexture frees it and resets it to -1.
 */
package com.fentelio.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * 多边形（Shape）
 */
abstract public class MLSShape {
    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mTextureBuffer;
    /**
     * -1 means no texture is held, and the handle is passed to OpenGlUtils.loadTexture as the
     * existing id.
     */
    protected int mGLTextureHandle = -1;

    public abstract float[] getVertexCoords();

    public abstract float[] getTextureCoords();

    /**
     * 设置纹理图片
     *
     * @param bitmap    纹理图片
     */
    public Point setTextureBitmap(Bitmap bitmap, boolean recycle) {
        Point resultImageSize = new Point();
        Bitmap image = null;
        // 奇数宽度时补齐为偶数宽度
        if (bitmap.getWidth() % 2 == 1) {
            image = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(image);
            can.drawARGB(0, 0, 0, 0);
            can.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }

        mGLTextureHandle = OpenGlUtils.loadTexture(image != null ? image : bitmap, mGLTextureHandle, recycle);

        if (image != null) {
            image.recycle();
        }

        // The returned size comes from the caller's bitmap, not the padded copy, so a 101x50 input
        // is reported as 101x50.
        resultImageSize.x = bitmap.getWidth();
        resultImageSize.y = bitmap.getHeight();

        return resultImageSize;
    }

    public void deleteImageTexture() {
        GLES20.glDeleteTextures(1, new int[]{mGLTextureHandle}, 0);
        // Reset so that a later setTextureBitmap passes -1 instead of the deleted id.
        mGLTextureHandle = -1;
    }

    public FloatBuffer getmVertexBuffer() {
        return mVertexBuffer;
    }

    public void setmVertexBuffer(FloatBuffer mVertexBuffer) {
        this.mVertexBuffer = mVertexBuffer;
    }

    public FloatBuffer getmTextureBuffer() {
        return mTextureBuffer;
    }

    public void setmTextureBuffer(FloatBuffer mTextureBuffer) {
        this.mTextureBuffer = mTextureBuffer;
    }

    public int getmGLTextureHandle() {
        return mGLTextureHandle;
    }

    public void setmGLTextureHandle(int mGLTextureHandle) {
        this.mGLTextureHandle = mGLTextureHandle;
    }
}
