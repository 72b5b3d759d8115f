/*
 * Applies an X-Pro II style grade in a fragment shader. Each channel is first remapped through a
 * vignette map indexed by distance from the image center, then through a per-channel color curve
 * map. After the program links, onFinishInited fetches the two extra sampler locations and clears
 * mTexturesLoaded. onPreDrawArrays runs before every draw: it loads both asset textures through
 * getTextureIds on the first frame, then binds the input, curve and vignette textures to units 0,
 * 1 and 2.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * 滤镜：Xpro II
 */
public class MLSXproIIFilter extends MLSFilter {

    /**
     * tc maps texture coordinates from 0..1 to -1..1, so d is the squared distance from the
     * center: 0 at (0.5, 0.5) and 2 at a corner, where tc = (1, 1). The vignette map is read with
     * x = d and y = the channel value, then each result is looked up in its own row of the curve
     * map.
     */
    private static final String FRAGMENT_SHADER_XPROII = "" +
            "precision lowp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +
            "uniform sampler2D inputImageTexture3;" +
            "void main(){" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\tvec2 tc = (2.0 * textureCoordinate) - 1.0;" +
            "\tfloat d = dot(tc, tc);" +
            "\tvec2 lookup = vec2(d, texel.r);" +
            "\ttexel.r = texture2D(inputImageTexture3, lookup).r;" +
            "\tlookup.y = texel.g;" +
            "\ttexel.g = texture2D(inputImageTexture3, lookup).g;" +
            "\tlookup.y = texel.b;" +
            "\ttexel.b\t= texture2D(inputImageTexture3, lookup).b;" +
            "\tvec2 red = vec2(texel.r, 0.16666);" +
            "\tvec2 green = vec2(texel.g, 0.5);vec2 blue = vec2(texel.b, .83333);" +
            "\ttexel.r = texture2D(inputImageTexture2, red).r;" +
            "\ttexel.g = texture2D(inputImageTexture2, green).g;" +
            "\ttexel.b = texture2D(inputImageTexture2, blue).b;" +
            "\tgl_FragColor = vec4(texel, 1.0);" +
            "}";
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;
    private int[] mTextureHandle = new int[3];
    /**
     * Set only after both textures load without an IOException, so a failed asset read makes the
     * next draw retry, including another glGenTextures.
     */
    private boolean mTexturesLoaded;

    private Context mContext;

    public MLSXproIIFilter(Context context) {
        super(FRAGMENT_SHADER_XPROII);
        mContext = context;
    }

    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
        // Cleared on each initialisation, so the textures are loaded again on the next draw.
        mTexturesLoaded = false;
    }

    @Override
    protected void onPreDrawArrays(int textureId) {
        getTextureIds(textureId);

        // A slot holding -1 is left unbound.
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
        // Once loaded, only the per-frame input texture id changes.
        if (mTexturesLoaded) {
            mTextureHandle[0] = textureId;
            return;
        }
        // glGenTextures overwrites slot 0 as well, so it is set back to the input id right after.
        GLES20.glGenTextures(3, mTextureHandle, 0);
        try {
            mTextureHandle[0] = textureId;

            if (bitmap2 == null || bitmap2.isRecycled()) {
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/XproII/xproMap.png"));
            }
            // The curve map and the vignette are uploaded with -1 passed to
            // OpenGlUtils.loadTexture as the existing texture id.
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1], true);

            if (bitmap3 == null || bitmap3.isRecycled()) {
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/vignetteMap.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3, mTextureHandle[2], true);
            mTexturesLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
