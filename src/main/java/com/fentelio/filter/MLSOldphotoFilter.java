/*
 * Filter that remaps each colour channel of the input through its own row of a lookup image from
 * the app assets. getTextureIds uploads that image lazily on the first draw and uses a positive
 * value in slot 1 as the loaded mark. onFinishInited resets that slot to -1 so a new program
 * uploads again.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜Oldphoto
 */

public class MLSOldphotoFilter extends MLSFilter {

    /**
     * Rows at y .16666, .5 and .83333 serve red, green and blue. A green of 0.4 samples (0.4, 0.5)
     * and keeps that sample's green.
     */
    private static final String FRAGMENT_SHADER_OLDPHOTO = "" +
            "precision lowp float;" +

            "varying highp vec2 textureCoordinate;" +

            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +

            "void main()" +
            "{" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\ttexel = vec3(" +
            "\t\ttexture2D(inputImageTexture2, vec2(texel.r, .16666)).r," +
            "\t\ttexture2D(inputImageTexture2, vec2(texel.g, .5)).g," +
            "\t\ttexture2D(inputImageTexture2, vec2(texel.b, .83333)).b);" +
            "gl_FragColor = vec4(texel, 1.0);" +
            "}";

    private int mGLUniformInputTextureHandle2;

    //纹理个数
    private int[] mTextureHandle = new int[2];
    private Bitmap bitmap2;
    private Context mContext;

    public MLSOldphotoFilter(Context context) {
        super(FRAGMENT_SHADER_OLDPHOTO);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mTextureHandle[1] = -1;
    }

    @Override
    protected void onPreDrawArrays(int glTextureHandle) {
        // Runs on each draw; the lookup image is uploaded only on the first draw.
        getTextureIds(glTextureHandle);
        // Unit 0 takes the current input texture again on each draw.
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
        // With a lookup texture already stored, only slot 0 is updated and nothing is reloaded.
        if (mTextureHandle[1] > 0) {
            mTextureHandle[0] = glTextureHandle;
            return;
        }
        GLES20.glGenTextures(2, mTextureHandle, 0);
        try {
            mTextureHandle[0] = glTextureHandle;
            // bitmap2 is kept and reused while it is not recycled.
            if (bitmap2 != null && !bitmap2.isRecycled()) {
            } else {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Oldphoto/OldphotoMap.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
