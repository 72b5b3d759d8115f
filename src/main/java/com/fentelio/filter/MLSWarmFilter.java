/*
 * Applies a warm color grade in a fragment shader. The input texture is first blended with a
 * shadow overlay by the overlay's alpha, then each channel is remapped through a lookup image,
 * brightened slightly and pulled down in red and green. After the program links, onFinishInited
 * zeroes the two overlay handles and fetches their sampler locations. Each draw then calls
 * onPreDrawArrays, which loads the two asset bitmaps into textures on demand through getTextureIds
 * and binds all three textures to units 0 to 2.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜：暖色
 */
public class MLSWarmFilter extends MLSFilter {

    /**
     * Each channel is looked up in its own row of inputImageTexture2 (y = .16666, .5 or .83333),
     * with the channel value as x. Mixing with black by 1.025 scales the color by 1.025, then 0.01
     * is taken from red and green and clamped at zero; for example red 0.5 becomes 0.5125, then
     * 0.5025.
     */
    private static final String FRAGMENT_SHADER_INKWELL = "" +
            "precision highp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "uniform sampler2D inputImageTexture3;" +
            "void main(){" +
            "\thighp vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\tvec4 bbTexel = texture2D(inputImageTexture3, textureCoordinate);" +
            "\ttexel = mix(texel,bbTexel.rgb,bbTexel.a);" +
            "\thighp vec3 mapped;" +
            "\tmapped.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;" +
            "\tmapped.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;" +
            "\tmapped.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;" +
            "\tvec3 black = vec3(.0,.0,.0);" +
            "float brightnessOffset = 1.025;" +
            "\tmapped = vec3(mix(black,mapped,brightnessOffset));" +
            "\thighp float redOffset = 0.01;" +
            "\tmapped.r = mapped.r - redOffset;" +
            "\tif(mapped.r<0.){" +
            "\t\tmapped.r = 0.0;}" +
            "\thighp float greenOffset = 0.01;" +
            "\tmapped.g = mapped.g - greenOffset;" +
            "\tif(mapped.g<0.){" +
            "\t\tmapped.g = 0.0;}" +
            "\tgl_FragColor = vec4(mapped,1.0);" +
            "}";
    /**
     * Decoded asset bitmaps kept between loads, so a reload decodes an asset again only when its
     * bitmap is null or recycled.
     */
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;
    /**
     * Slot 0 holds the per-frame input texture id, and slots 1 and 2 hold the lookup map and the
     * shadow overlay; a slot holding -1 is skipped by onPreDrawArrays.
     */
    private int[] mTextureHandle = new int[3];

    private Context mContext;

    public MLSWarmFilter(Context context) {
        super(FRAGMENT_SHADER_INKWELL);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        // Zeroing these makes the next getTextureIds fail its > 0 check, so both textures are
        // loaded again for the current program.
        mTextureHandle[1] = 0;
        mTextureHandle[2] = 0;
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
    }

    /**
     * Runs before each draw; the textures are loaded on the first frame and reused; units 0, 1 and
     * 2 must match the samplers inputImageTexture, inputImageTexture2 and inputImageTexture3.
     */
    @Override
    protected void onPreDrawArrays(int textureId) {
        getTextureIds(textureId);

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

        if (mTextureHandle[2] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[2]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle3, 2);
        }

    }

    public void getTextureIds(int textureId) {
        // Both overlay ids must be positive to count as loaded; otherwise this load path runs
        // again on the next frame, also when a load returned a non-positive id.
        if (mTextureHandle[1] > 0 && mTextureHandle[2] > 0) {
            mTextureHandle[0] = textureId;
            return;
        }
        // glGenTextures overwrites all three slots, so slot 0 is set back to the input id right
        // after.
        GLES20.glGenTextures(3, mTextureHandle, 0);
        try {
            mTextureHandle[0] = textureId;

            if (bitmap2 == null || bitmap2.isRecycled()) {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/warm.png"));
            }
            // The lookup map is uploaded with -1 passed to OpenGlUtils.loadTexture as the existing
            // texture id.
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);

            if (bitmap3 == null || bitmap3.isRecycled()) {
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/newfilter/shadow.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3, mTextureHandle[2], true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
