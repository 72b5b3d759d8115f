/*
 * Filter that remaps each colour channel of the input through one row of a lookup image from the
 * app assets. getTextureIds uploads the image on the first draw and treats a positive value in
 * slot 1 as loaded. onFinishInited sets that slot to -1 so a new program triggers another upload.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜LordKelvin
 */

public class MLSLordkelvinFilter extends MLSFilter {

    /**
     * All channels read the middle row (y 0.5). A red value of 0.25 samples the lookup at (0.25,
     * 0.5) and keeps that sample's red; green and blue do the same with their own values.
     */
    private static final String FRAGMENT_SHADER_KELVIN = "" +
            "precision lowp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "void main()" +
            "{" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\tvec2 lookup;" +
            "\tlookup.y = .5;" +
            "\tlookup.x = texel.r;" +
            "\ttexel.r = texture2D(inputImageTexture2, lookup).r;" +
            "\tlookup.x = texel.g;" +
            "\ttexel.g = texture2D(inputImageTexture2, lookup).g;" +
            "\tlookup.x = texel.b;" +
            "\ttexel.b = texture2D(inputImageTexture2, lookup).b;" +
            "\tgl_FragColor = vec4(texel, 1.0);" +
            "}";

    private int mGLUniformInputTextureHandle2;
    //纹理个数
    private int[] mTextureHandle = new int[2];
    private Bitmap bitmap2;
    private Context mContext;

    public MLSLordkelvinFilter(Context context) {
        super(FRAGMENT_SHADER_KELVIN);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mTextureHandle[1] = -1;
    }

    @Override
    protected void onPreDrawArrays(int glTextureHandle) {
        // Called on each draw; the lookup image is uploaded only until it is loaded.
        getTextureIds(glTextureHandle);
        // Unit 0 is rebound to the current input texture on each draw.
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

    public void getTextureIds(int glTextureHandle) {
        // Skips the upload once a texture name is stored; only the input handle in slot 0 changes.
        if (mTextureHandle[1] > 0) {
            mTextureHandle[0] = glTextureHandle;
            return;
        }
        GLES20.glGenTextures(2, mTextureHandle, 0);
        try {
            mTextureHandle[0] = glTextureHandle;
            // The decoded image stays in bitmap2 and is decoded again only if missing or recycled.
            if (bitmap2 != null && !bitmap2.isRecycled()) {
            } else {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/LordKelvin/kelvinMap.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
