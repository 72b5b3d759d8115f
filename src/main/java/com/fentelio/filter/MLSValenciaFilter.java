/*
 * Produces a graded look from two asset images. Each source channel is remapped through a curve
 * strip, the colour is passed through a saturation matrix, and the result is looked up in a
 * gradient map indexed by luma and channel. getTextureIds keeps the source handle current and
 * uploads the two asset textures once after each init, tracked by mTexturesLoaded. onPreDrawArrays
 * binds the source, curve and gradient textures to units 0, 1 and 2.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

public class MLSValenciaFilter extends MLSFilter {

    private Context mContext;
    /**
     * Slot 0 is the source, slot 1 the curve strip and slot 2 the gradient map; a -1 slot is
     * skipped when binding.
     */
    private int[] mTextureHandle = new int[3];
    private boolean mTexturesLoaded;

    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    /**
     * GLSL fills mat3 column by column, so a grey (v, v, v) maps to (v, v, 0.9976v). Each row sums
     * to about 1, which leaves greys nearly unchanged while the negative off-diagonal terms push
     * colours apart. The luma weights sum to 1.0, and the gradient map is read with luma as x and
     * the channel's own value as y.
     */
    private static final String FRAGMENT_SHADER_VALENCIA =
            "precision lowp float;" +
                    "varying highp vec2 textureCoordinate;" +
                    "uniform sampler2D inputImageTexture;" +
                    "uniform sampler2D inputImageTexture2;" +
                    "uniform sampler2D inputImageTexture3;" +
                    "mat3 saturateMatrix = mat3(" +
                    "1.1402," +
                    "-0.0598," +
                    "-0.061," +
                    "-0.1174," +
                    "1.0826," +
                    "-0.1186," +
                    "-0.0228," +
                    "-0.0228," +
                    "1.1772);" +
                    "vec3 lumaCoeffs = vec3(.3, .59, .11);" +
                    "void main()" +
                    "{" +
                    "	vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
                    "	texel = vec3(" +
                    "		texture2D(inputImageTexture2, vec2(texel.r, .1666666)).r," +
                    "		texture2D(inputImageTexture2, vec2(texel.g, .5)).g," +
                    "		texture2D(inputImageTexture2, vec2(texel.b, .8333333)).b" +
                    "" +
                    "	);" +
                    "	texel = saturateMatrix * texel;" +
                    "	float luma = dot(lumaCoeffs, texel);" +
                    "	texel = vec3(" +
                    "		texture2D(inputImageTexture3, vec2(luma, texel.r)).r," +
                    "		texture2D(inputImageTexture3, vec2(luma, texel.g)).g," +
                    "		texture2D(inputImageTexture3, vec2(luma, texel.b)).b);" +
                    "	" +
                    "	gl_FragColor = vec4(texel, 1.0);" +
                    "}";

    public MLSValenciaFilter(Context context) {
        super(FRAGMENT_SHADER_VALENCIA);
        mContext = context;
    }
    @Override
    protected void onFinishInited() {
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
        // Cleared after each init so the next draw uploads the asset textures for the rebuilt
        // program.
        mTexturesLoaded = false;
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
     * Called before every draw; the map textures are uploaded once after each init and then
     * reused, while the source handle is refreshed on every call.
     */
    public void getTextureIds(int srcTextureHandle) {
        if (mTexturesLoaded) {
            mTextureHandle[0] = srcTextureHandle;
            return;
        }
        // glGenTextures overwrites every slot, including slot 0, which is why the source handle is
        // written again next.
        GLES20.glGenTextures(3, mTextureHandle, 0);
        try {
            mTextureHandle[0]=srcTextureHandle;

            if(bitmap2 == null || bitmap2.isRecycled()){
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Valencia/valenciaMap.png"));
            }
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1],true);

            if(bitmap3 == null || bitmap3.isRecycled()){
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Valencia/valenciaGradientMap.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3, mTextureHandle[2],true);
            // Set only after both uploads return. If an asset fails to open, the flag stays false
            // and the next call repeats glGenTextures and the loads.
            mTexturesLoaded = true;
        } catch (IOException e) {
            // The exception is only logged, so drawing continues with whatever the slots hold.
            e.printStackTrace();
        }
    }


}
