/*
 * Filter that lays a second asset image over the input by its alpha, remaps each channel through a
 * lookup image, then brightens the result and pulls down red and green. Both images are uploaded
 * lazily on the first draw through getTextureIds and bound to units 1 and 2, beside the input on
 * unit 0. The mTexturesLoaded flag guards the upload, and onFinishInited clears it so a rebuilt
 * program reloads them.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜Japan
 */

public class MLSJapanFilter extends MLSFilter {

    /**
     * Lookup rows at y .16666, .5 and .83333 feed red, green and blue. Mixing black with a factor
     * of 1.1 scales by 1.1, so a mapped red of 0.5 becomes 0.55, then 0.54 after the 0.01 offset,
     * and any value below 0 is set to 0.
     */
    private static final String FRAGMENT_SHADER_INKWELL = "" +
            "precision lowp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "uniform sampler2D inputImageTexture3;" +
            "void main()" +
            "{" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\tvec4 bbTexel = texture2D(inputImageTexture3, textureCoordinate);" +
            "\ttexel = mix(texel,bbTexel.rgb,bbTexel.a);" +
            "\tvec3 mapped;" +
            "\tmapped.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;" +
            "\tmapped.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;" +
            "\tmapped.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;" +
            "\tvec3 black = vec3(.0,.0,.0);" +
            "float brightnessOffset = 1.1;" +
            "\tmapped = vec3(mix(black,mapped,brightnessOffset));" +
            "\thighp float redOffset = 0.01;" +
            "\tmapped.r = mapped.r - redOffset;" +
            "\tif(mapped.r<0.){" +
            "\t\tmapped.r = 0.0;" +
            "}" +
            "\thighp float greenOffset = 0.01;" +
            "\tmapped.g = mapped.g - greenOffset;" +
            "\tif(mapped.g<0.){" +
            "\t\tmapped.g = 0.0;" +
            "}" +
            "\tgl_FragColor = vec4(mapped,1.0);" +
            "}";

    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;

    //纹理个数
    private int[] mTextureHandle = new int[3];
    /**
     * Set only after both images are uploaded without an IOException, so a failed asset read
     * leaves it false and the next draw generates names and tries again.
     */
    private boolean mTexturesLoaded;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Context mContext;

    public MLSJapanFilter(Context context) {
        super(FRAGMENT_SHADER_INKWELL);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
        mTexturesLoaded = false;

    }

    @Override
    protected void onPreDrawArrays(int glTextureHandle) {
        // Slot 0 is refreshed on each draw; a slot left at -1 is not bound.
        getTextureIds(glTextureHandle);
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
        // Unit 2 carries the overlay image, which the shader reads as inputImageTexture3 for the
        // alpha mix.
        if (mTextureHandle[2] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[2]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle3, 2);
        }
    }

    public void getTextureIds(int glTextureHandle) {
        if (mTexturesLoaded) {
            mTextureHandle[0] = glTextureHandle;
            return;
        }
        GLES20.glGenTextures(3, mTextureHandle, 0);
        try {
            mTextureHandle[0] = glTextureHandle;
            // Decoded bitmaps stay in fields and are decoded again only when missing or recycled,
            // so a reload after a new program reuses them.
            if (bitmap2 != null && !bitmap2.isRecycled()) {
            } else {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/japan.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);

            if (bitmap3 != null && !bitmap3.isRecycled()) {
            } else {
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/shadow.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3, mTextureHandle[2], true);
            mTexturesLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
