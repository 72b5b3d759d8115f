/*
 * Filter that turns the input into a brightened, weighted grey using only the input texture, with
 * no lookup images to load.
 */
package com.fentelio.filter;

import android.content.Context;
import android.opengl.GLES20;

/**
 * 滤镜Monochrome
 */

public class MLSMonochromeFilter extends MLSFilter {

    /**
     * With contrast 1.0 the first mix returns the texel unchanged, and the mix with 0.0 returns
     * the grey target. The weights sum to 0.9, so white gives 0.9, and times 1.2 that is 1.08,
     * written as full white once the colour is clamped.
     */
    private static final String FRAGMENT_SHADER_INKWELL = "" +
            "precision lowp float;" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "\tconst vec3 luminanceWeight = vec3(0.4125,0.1154,0.3721);" +
            "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
            "\tfloat contrast = 1.0;" +
            "\tvec3 target2 = vec3(0.5,0.5,0.5);" +
            "\ttexel = mix(target2,texel,contrast);" +
            "\tfloat luminance = dot(texel,luminanceWeight);" +
            "\tluminance = luminance;" +
            "\tvec3 target = vec3(luminance,luminance,luminance);" +
            "\ttexel = mix(target,texel,0.0);" +
            "\tvec3 black = vec3(.0,.0,.0);" +
            "float brightnessOffset = 1.2;" +
            "\ttexel = vec3(mix(black,texel,brightnessOffset));" +
            "\tgl_FragColor = vec4(texel, 1.0);" +
            "}";

    //纹理个数
    private int[] mTextureHandle = new int[1];
    private Context mContext;

    public MLSMonochromeFilter(Context context) {
        super(FRAGMENT_SHADER_INKWELL);
        mContext = context;
    }

    @Override
    protected void onPreDrawArrays(int glTextureHandle) {
        // Rebinds unit 0 to the input handle on each draw, the same texture onDraw bound when it
        // is not -1.
        getTextureIds(glTextureHandle);
        if (mTextureHandle[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[0]);
            GLES20.glUniform1i(mGLUniformTextureHandle, 0);
        }
    }

    public void getTextureIds(int glTextureHandle) {
        // Slot 0 takes the input texture; no texture name is generated here.
        mTextureHandle[0] = glTextureHandle;
    }

}
