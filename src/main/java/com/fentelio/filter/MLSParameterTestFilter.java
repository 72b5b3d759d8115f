/*
 * Recolours a single source texture with a fragment shader that darkens luminance, slightly boosts
 * saturation and raises contrast using fixed constants. Before each draw the caller's texture is
 * recorded and bound to unit 0.
 */
package com.fentelio.filter;

import android.content.Context;
import android.opengl.GLES20;

public class MLSParameterTestFilter extends MLSFilter {

	/**
	 * Holds only the caller's source texture; -1 in the slot skips binding.
	 */
	private int[] mTextureHandle=new int[1];
	/**
	 * The luminance weights sum to 1.0, so for a grey texel of 0.8 the target is 0.7. Mixing by
	 * 1.05 gives 0.805, and contrast 1.2 around 0.5 then gives 0.866.
	 */
	private static final String FRAGMENT_SHADER_WARM =
			"precision lowp float;" +
					"varying highp vec2 textureCoordinate;" +
					"uniform sampler2D inputImageTexture;" +
					"void main()" +
					"{" +

					/*高亮度*/
					"	const vec3 luminanceWeight = vec3(0.2125,0.7154,0.0721);" +
					"	vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;" +
					"	float brightness = 0.1;" +
					"	float luminance = dot(texel,luminanceWeight);" +
					"	luminance = luminance-brightness;" +
					"	vec3 target = vec3(luminance);" +
					"	texel = mix(target,texel,1.05);" +

					/*基础对比度*/
					"	float contrast = 1.2;" +
					"	vec3 target2 = vec3(0.5,0.5,0.5);" +
					"	gl_FragColor = vec4(mix(target2,texel,contrast), 1.0);" +


					"}";
	public MLSParameterTestFilter(Context context) {
		super(FRAGMENT_SHADER_WARM);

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
	}
	/**
	 * Slot 0 holds the caller's texture id; no texture name is generated here.
	 */
	public void getTextureIds(int srcTextureHandle) {
		mTextureHandle[0]=srcTextureHandle;
	}

}
