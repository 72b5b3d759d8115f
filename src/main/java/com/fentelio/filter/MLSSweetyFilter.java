/*
 * Applies a look built from two asset images. The source pixel is first blended toward an overlay
 * image by that image's alpha, then each channel is remapped through a lookup strip image and
 * brightened with a small red and green cut. getTextureIds stores the source handle and, while the
 * two asset textures are not yet loaded, decodes and uploads them; onPreDrawArrays then binds
 * source, lookup and overlay to units 0, 1 and 2. onFinishInited clears the handle array, which
 * makes the uploads happen again after the program is rebuilt.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

public class MLSSweetyFilter extends MLSFilter {

    private Context mContext;
    /**
     * Slot 0 is the caller's source texture, slot 1 the lookup strip and slot 2 the overlay; -1 in
     * a slot skips its binding.
     */
    private int[] mTextureHandle = new int[3];

    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    /**
     * The lookup image is read in three rows at y 1/6, 1/2 and 5/6 for red, green and blue. After
     * that every channel is scaled by 1.1, and red and green lose 0.01 clamped at 0, so a red of
     * 0.5 becomes 0.55 and then 0.54.
     */
    private static final String FRAGMENT_SHADER_INKWELL =
            "precision lowp float;" +
                    "varying highp vec2 textureCoordinate;" +
                    "uniform sampler2D inputImageTexture;" +
                    "uniform sampler2D inputImageTexture2;" +
                    "uniform sampler2D inputImageTexture3;" +
                    "void main()" +
                    "{" +
                    "	vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
                    "	vec4 bbTexel = texture2D(inputImageTexture3, textureCoordinate);" +
                    "	texel = mix(texel,bbTexel.rgb,bbTexel.a);" +
                    "	vec3 mapped;" +
                    "	mapped.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;" +
                    "	mapped.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;" +
                    "	mapped.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;" +
                    "	vec3 black = vec3(.0,.0,.0);" +
                    "float brightnessOffset = 1.1;" +
                    "	mapped = vec3(mix(black,mapped,brightnessOffset));" +
                    "	highp float redOffset = 0.01;" +
                    "	mapped.r = mapped.r - redOffset;" +
                    "	if(mapped.r<0.){" +
                    "		mapped.r = 0.0;" +
                    "}" +
                    "	highp float greenOffset = 0.01;" +
                    "	mapped.g = mapped.g - greenOffset;" +
                    "	if(mapped.g<0.){" +
                    "		mapped.g = 0.0;" +
                    "}" +
                    "	gl_FragColor = vec4(mapped,1.0);" +
                    "}";

    public MLSSweetyFilter(Context context) {
        super(FRAGMENT_SHADER_INKWELL);
        mContext = context;
    }
    @Override
    protected void onFinishInited() {
        // A fresh zeroed array fails the > 0 test in getTextureIds, so the next draw uploads the
        // asset textures for the new program.
        mTextureHandle = new int[3];
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
    }
    @Override
    protected void onPreDrawArrays(int srcTextureHandle){
        getTextureIds(srcTextureHandle);
        if (mTextureHandle[0] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[0]);
            GLES20.glUniform1i(mGLUniformTextureHandle, 0);
        }

        if (mTextureHandle[1] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[1]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle2, 1);
        }

        if (mTextureHandle[2] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[2]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle3, 2);
        }
    }

    /**
     * Runs on every draw; the bitmaps are decoded again only when null or recycled, and
     * textures 1 and 2 are uploaded only while they are not yet loaded.
     */
    public void getTextureIds(int srcTextureHandle) {
        mTextureHandle[0]=srcTextureHandle;
        // Both asset slots must be positive to skip loading; any zero or negative value in either
        // slot leads to another load attempt.
        if (mTextureHandle[1] > 0 && mTextureHandle[2] > 0) {
            return;
        }
        GLES20.glGenTextures(3, mTextureHandle, 0);
        try {
            // glGenTextures just overwrote all three slots, including the source slot, so the
            // source handle is restored before binding.
            mTextureHandle[0]=srcTextureHandle;

            if(bitmap2 == null || bitmap2.isRecycled()){
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/sweety.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1],true);

            if(bitmap3 == null || bitmap3.isRecycled()){
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/shadow.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] =OpenGlUtils. loadTexture(bitmap3, mTextureHandle[2],true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
