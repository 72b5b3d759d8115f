/*
 * Renders a multi-stage colour grade from five asset images. The source colour goes through a
 * per-pixel soft-light table, is remapped by a curves strip, is shaded by a table indexed by
 * distance from the image centre, and is finally shifted by a second strip. getTextureIds records
 * the source handle on every call and uploads the five asset textures once per program init,
 * guarded by mTexturesLoaded, which onFinishInited resets. onPreDrawArrays then binds the six
 * textures to units 0 to 5, matching the sampler uniforms looked up in onFinishInited.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

public class MLSToasterFilter extends MLSFilter {

    private Context mContext;
    /**
     * Slot 0 is the source texture supplied on each draw, and slots 1 to 5 map in order to
     * inputImageTexture2 to inputImageTexture6; a -1 slot is not bound.
     */
    private int[] mTextureHandle = new int[6];
    /**
     * False after every init, so the assets are uploaded again for the new program.
     */
    private boolean mTexturesLoaded;

    private int mGLUniformInputTextureHandle2;
    private int mGLUniformInputTextureHandle3;
    private int mGLUniformInputTextureHandle4;
    private int mGLUniformInputTextureHandle5;
    private int mGLUniformInputTextureHandle6;

    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;
    private Bitmap bitmap6;
    /**
     * Each stage uses a channel value as one lookup coordinate. The soft-light stage uses the
     * metal image's colour at the same pixel as x and the source channel as y. The curves and
     * colour-shift images are read in rows at y 1/6, 1/2 and 5/6 for red, green and blue. For the
     * overlay stage the coordinate is mapped from 0..1 to -1..1 and its squared length is used as
     * x: the centre gives 0, an edge midpoint (1, 0.5) gives 1 and a corner gives 2.
     */
    private static final String FRAGMENT_SHADER_TOASTER =
            "precision lowp float;" +
                    "varying highp vec2 textureCoordinate;" +
                    "uniform sampler2D inputImageTexture;" +
                    "uniform sampler2D inputImageTexture2;" +
                    "uniform sampler2D inputImageTexture3;" +
                    "uniform sampler2D inputImageTexture4;" +
                    "uniform sampler2D inputImageTexture5;" +
                    "uniform sampler2D inputImageTexture6;" +
                    "void main()" +
                    "{" +
                    "	lowp vec3 texel;" +
                    "	mediump vec2 lookup;" +
                    "	vec2 blue;" +
                    "	vec2 green;" +
                    "	vec2 red;" +
                    "	lowp vec4 tmpvar_1;" +
                    "	tmpvar_1 = texture2D (inputImageTexture, textureCoordinate);" +
                    "	texel = tmpvar_1.xyz;" +
                    "	lowp vec4 tmpvar_2;" +
                    "	tmpvar_2 = texture2D (inputImageTexture2, textureCoordinate);" +
                    "	lowp vec2 tmpvar_3;" +
                    "	tmpvar_3.x = tmpvar_2.x;" +
                    "	tmpvar_3.y = tmpvar_1.x;" +
                    "	texel.x = texture2D (inputImageTexture3, tmpvar_3).x;" +
                    "	lowp vec2 tmpvar_4;" +
                    "	tmpvar_4.x = tmpvar_2.y;" +
                    "	tmpvar_4.y = tmpvar_1.y;" +
                    "	texel.y = texture2D (inputImageTexture3, tmpvar_4).y;" +
                    "	lowp vec2 tmpvar_5;" +
                    "	tmpvar_5.x = tmpvar_2.z;" +
                    "	tmpvar_5.y = tmpvar_1.z;" +
                    "	texel.z = texture2D (inputImageTexture3, tmpvar_5).z;" +
                    "	red.x = texel.x;" +
                    "	red.y = 0.16666;" +
                    "	green.x = texel.y;" +
                    "	green.y = 0.5;" +
                    "	blue.x = texel.z;" +
                    "	blue.y = 0.833333;" +
                    "	texel.x = texture2D (inputImageTexture4, red).x;" +
                    "	texel.y = texture2D (inputImageTexture4, green).y;" +
                    "	texel.z = texture2D (inputImageTexture4, blue).z;" +
                    "	mediump vec2 tmpvar_6;" +
                    "	tmpvar_6 = ((2.0 * textureCoordinate) - 1.0);" +
                    "	mediump vec2 tmpvar_7;" +
                    "	tmpvar_7.x = dot (tmpvar_6, tmpvar_6);" +
                    "	tmpvar_7.y = texel.x; lookup = tmpvar_7;" +
                    "	texel.x = texture2D (inputImageTexture5, tmpvar_7).x;" +
                    "	lookup.y = texel.y;" +
                    "	texel.y = texture2D (inputImageTexture5, lookup).y;" +
                    "	lookup.y = texel.z;" +
                    "	texel.z = texture2D (inputImageTexture5, lookup).z;" +
                    "	red.x = texel.x;" +
                    "	green.x = texel.y;" +
                    "	blue.x = texel.z;" +
                    "	texel.x = texture2D (inputImageTexture6, red).x;" +
                    "	texel.y = texture2D (inputImageTexture6, green).y;" +
                    "	texel.z = texture2D (inputImageTexture6, blue).z;" +
                    "	lowp vec4 tmpvar_8;" +
                    "	tmpvar_8.w = 1.0;" +
                    "	tmpvar_8.xyz = texel;" +
                    "	gl_FragColor = tmpvar_8;" +
                    "}";

    /**
     * The context is kept only to open the filter's image assets.
     */
    public MLSToasterFilter(Context context) {
        super(FRAGMENT_SHADER_TOASTER);
        mContext = context;
    }
    @Override
    protected void onFinishInited() {
        // Sampler locations are read from the linked program, and each lookup stage in the shader
        // has its own uniform.
        mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture2");
        mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture3");
        mGLUniformInputTextureHandle4 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture4");
        mGLUniformInputTextureHandle5 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture5");
        mGLUniformInputTextureHandle6 = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture6");
        mTexturesLoaded = false;
    }
    @Override
    protected void onPreDrawArrays(int srcTextureHandle){
        // Runs first so the source slot holds this draw's texture before it is bound.
        getTextureIds(srcTextureHandle);
        if (mTextureHandle[0] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[0]);
            GLES20.glUniform1i(mGLUniformTextureHandle, 0);
        }

        // Units 1 to 5 are paired with samplers 2 to 6; changing a unit number here requires
        // changing the matching glUniform1i value.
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

        if (mTextureHandle[3] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[3]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle4, 3);
        }

        if (mTextureHandle[4] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[4]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle5, 4);
        }

        if (mTextureHandle[5] != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[5]);
            GLES20.glUniform1i(mGLUniformInputTextureHandle6, 5);
        }

    }

    public void getTextureIds(int srcTextureHandle) {
        mTextureHandle[0]=srcTextureHandle;
        if (mTexturesLoaded) {
            return;
        }
        // Only three names are generated, into slots 0 to 2; slots 3 to 5 get their values solely
        // from loadTexture below.
        GLES20.glGenTextures(3, mTextureHandle, 0);
        // Set before any asset is read, so if opening an asset throws, the remaining slots keep
        // their earlier values and no retry happens until onFinishInited clears the flag.
        mTexturesLoaded = true;
        try {
            // glGenTextures wrote into slot 0 as well, so the source handle is put back.
            mTextureHandle[0]=srcTextureHandle;

            // A decoded bitmap is kept across inits unless it has been recycled, so usually only
            // the texture upload is repeated.
            if(bitmap2 == null || bitmap2.isRecycled()){
                bitmap2 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Toaster/toasterMetal.png"));
            }
            // Passing -1 tells loadTexture to create a new texture instead of updating an existing
            // one, so a new texture name is made once per program initialisation.
            mTextureHandle[1] = -1;
            mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2, mTextureHandle[1],true);

            if(bitmap3 == null || bitmap3.isRecycled()){
                bitmap3 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Toaster/toasterSoftLight.png"));
            }
            mTextureHandle[2] = -1;
            mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3, mTextureHandle[2],true);

            if(bitmap4 == null || bitmap4.isRecycled()){
                bitmap4 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Toaster/toasterCurves.png"));
            }
            mTextureHandle[3] = -1;
            mTextureHandle[3] = OpenGlUtils.loadTexture(bitmap4, mTextureHandle[3],true);

            if(bitmap5 == null || bitmap5.isRecycled()){
                bitmap5 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Toaster/toasterOverlayMapWarm.png"));
            }
            mTextureHandle[4] = -1;
            mTextureHandle[4] = OpenGlUtils.loadTexture(bitmap5, mTextureHandle[4],true);

            if(bitmap6 == null || bitmap6.isRecycled()){
                bitmap6 = BitmapFactory.decodeStream(mContext.getAssets().open("mlsimagefilter/Toaster/toasterColorShift.png"));
            }
            mTextureHandle[5] = -1;
            mTextureHandle[5] = OpenGlUtils.loadTexture(bitmap6, mTextureHandle[5],true);
        } catch (IOException e) {
            // A failed asset read is only logged; the filter still draws with whatever handles the
            // slots hold.
            e.printStackTrace();
        }
    }


}
