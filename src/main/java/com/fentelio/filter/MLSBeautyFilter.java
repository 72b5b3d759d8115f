/*
 * Tone-curves the image through one lookup texture, then lifts each channel by a small fixed
 * offset capped at 1. onFinishInited reads the sampler location and sets slot 1 to -1, which
 * getTextureIds treats as not loaded. Each draw uploads the curve map once and binds the source
 * and the curve map to units 0 and 1.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * Beauty 滤镜
 */
public class MLSBeautyFilter extends MLSFilter {

	private Context mContext;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	/**
	 * Slot 0 is the current source texture and slot 1 the curve map; slot 1 equal to -1 means the
	 * map has not been loaded yet.
	 */
	private int[] mTextureHandle = new int[2];
	/**
	 * Channels are read from the curve map at rows 1/6, 1/2 and 5/6, then raised by 0.051, 0.05
	 * and 0.051. For example, a mapped red of 0.97 becomes 1.021 and is clamped to 1.0, while 0.5
	 * becomes 0.551.
	 */
	private static final String FRAGMENT_SHADER_INKWELL = "precision lowp float;"
			+ "varying highp vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform sampler2D inputImageTexture2;"
			+ "uniform sampler2D inputImageTexture3;"
			+ "void main(){"
			+ "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;"
			+ "\tvec3 mapped;"
			+ "\tmapped.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;"
			+ "\tmapped.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;"
			+ "\tmapped.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;"
			+ "\thighp float redOffset = 0.051;"
			+ "\tmapped.r = mapped.r + redOffset;"
			+ "\tif(mapped.r>1.){"
			+ "\t\tmapped.r = 1.0;}"
			+ "\thighp float greenOffset = 0.05;"
			+ "\tmapped.g = mapped.g + greenOffset;"
			+ "\tif(mapped.g>1.){"
			+ "\t\tmapped.g = 1.0;}"
			+ "\thighp float blueOffset = 0.051;"
			+ "\tmapped.b = mapped.b + blueOffset;"
			+ "\tif(mapped.b>1.){"
			+ "\t\tmapped.b = 1.0;}"
			+ "\tgl_FragColor = vec4(mapped,1.0);" 
			+ "}";
	private int mGLUniformInputTextureHandle2;
	private int mGLUniformInputTextureHandle3;

	public MLSBeautyFilter(Context context) {
		super(FRAGMENT_SHADER_INKWELL);
		mContext = context;
	}

	@Override
	protected void onFinishInited() {
		mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture2");
		mTextureHandle[1] = -1;
	}

	@Override
	protected void onPreDrawArrays(int srcTextureHandle) {
		// The curve map is loaded once per init; the source texture is taken on every draw.
		getTextureIds(srcTextureHandle);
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

	public void getTextureIds(int srcTextureHandle) {
		// Slot 1 itself serves as the loaded marker: once loadTexture has stored a handle there,
		// later calls only record the new source texture.
		if (mTextureHandle[1] != -1) {
			mTextureHandle[0] = srcTextureHandle;
			return;
		}
		GLES20.glGenTextures(2, mTextureHandle, 0);
		try {
			mTextureHandle[0] = srcTextureHandle;

			if (bitmap2 == null || bitmap2.isRecycled()) {
				bitmap2 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/newfilter/beauty.png"));
			}
			mTextureHandle[1] = -1;
			mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2,
					mTextureHandle[1], true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
