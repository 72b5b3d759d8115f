/*
 * Filter that reduces the input image to grey and remaps that grey through a lookup image read
 * from the app assets. The lookup texture is uploaded lazily from onPreDrawArrays through
 * getTextureIds. Its slot in mTextureHandle doubles as the loaded flag: a positive value skips
 * reloading, and onFinishInited resets it to -1.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜Inkwell
 */

public class MLSInkwellFilter extends MLSFilter {

    /**
     * Grey uses the weights 0.3, 0.6 and 0.1, which sum to 1. Pure red gives 0.3, so the lookup
     * image is sampled at x 0.3, a sixth of the way down, and its red channel fills all three
     * outputs.
     */
    private static final String FRAGMENT_SHADER_INKWELL = "" +
            "precision lowp float;" +

            "varying highp vec2 textureCoordinate;" +

            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +

            "void main()" +
            "{" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\ttexel = vec3(dot(vec3(0.3, 0.6, 0.1), texel));" +
            "\ttexel = vec3(texture2D(inputImageTexture2, vec2(texel.r, .16666)).r);" +
            "\tgl_FragColor = vec4(texel, 1.0);" +
            "}";

    private int mGLUniformInputTextureHandle2;

    //纹理个数
    private int[] mTextureHandle = new int[2];
    private Bitmap bitmap2;
    private Context mContext;

    public MLSInkwellFilter(Context context) {
        super(FRAGMENT_SHADER_INKWELL);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        // A fresh program needs the lookup image uploaded again on the next draw.
        mTextureHandle[1] = -1;
    }

    @Override
    protected void onPreDrawArrays(int glTextureHandle) {
        // Refreshes the texture array on every draw; the lookup image is uploaded only once.
        getTextureIds(glTextureHandle);
        // Rebinds unit 0 to the shape's texture, repeating what onDraw did when the handle is not
        // -1.
        if (mTextureHandle[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[0]);
            GLES20.glUniform1i(mGLUniformTextureHandle, 0);
        }
        if (mTextureHandle[1] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[1]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle2, 1);
        }
    }

    /**
     * Once slot 1 holds a positive name, only slot 0 is refreshed. Otherwise new names are
     * generated and the asset image is decoded, kept in bitmap2 for reuse while it is not
     * recycled, and uploaded.
     */
    public void getTextureIds(int glTextureHandle) {
        if (mTextureHandle[1] > 0) {
            mTextureHandle[0] = glTextureHandle;
            return;
        }
        GLES20.glGenTextures(2, mTextureHandle, 0);
        try {
            mTextureHandle[0] = glTextureHandle;
            if (bitmap2 != null && !bitmap2.isRecycled()) {
            } else {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Inkwell/inkwellMap.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
