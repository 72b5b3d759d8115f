/*
 * Applies a colour filter in one fragment-shader pass that reads four textures: the source image,
 * a blackboard texture, an overlay table and a three-band tone map. onFinishInited reads the
 * sampler locations and clears the loaded flag. Each draw then calls onPreDrawArrays, which
 * uploads the three asset textures once through getTextureIds and binds all four textures to units
 * 0 to 3.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

/**
 * Amaro 滤镜
 */
public class MLSAmaroFilter extends MLSFilter {

	private Context mContext;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	/**
	 * Slot 0 holds the current source texture; slots 1 to 3 hold the blackboard, overlay and
	 * tone-map textures. A slot equal to -1 is skipped when binding.
	 */
	private int[] mTextureHandle = new int[4];
	private boolean mTexturesLoaded;
	/**
	 * Each channel c is read from the overlay table at (blackboard c, source c). It is then
	 * remapped through the tone map at row 1/6, 1/2 or 5/6, the centres of three equal horizontal
	 * bands, for red, green and blue. Alpha is forced to 1.
	 */
	private static final String FRAGMENT_SHADER_AMARO = "precision lowp float;"
			+ "varying highp vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform sampler2D inputImageTexture2;"
			+ "uniform sampler2D inputImageTexture3;"
			+ "uniform sampler2D inputImageTexture4;"
			+ "void main(){"
			+ "\tvec4 texel = texture2D(inputImageTexture, textureCoordinate);" // 获取原图的rgb值
			+ "\tvec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;" // 获取blackboard纹理的rgb值
			+ "\ttexel.r = texture2D(inputImageTexture3, vec2(bbTexel.r, texel.r)).r;"
			+ "\ttexel.g = texture2D(inputImageTexture3, vec2(bbTexel.g, texel.g)).g;"
			+ "\ttexel.b = texture2D(inputImageTexture3, vec2(bbTexel.b, texel.b)).b;"
			+ "\tvec4 mapped;"
			+ "\tmapped.r = texture2D(inputImageTexture4, vec2(texel.r, .16666)).r;"
			+ "\tmapped.g = texture2D(inputImageTexture4, vec2(texel.g, .5)).g;"
			+ "\tmapped.b = texture2D(inputImageTexture4, vec2(texel.b, .83333)).b;"
			+ "\tmapped.a = 1.0;" + "\tgl_FragColor = mapped;" + "}";

	private int mGLUniformInputTextureHandle2;
	private int mGLUniformInputTextureHandle3;
	private int mGLUniformInputTextureHandle4;

	public MLSAmaroFilter(Context context) {
		super(FRAGMENT_SHADER_AMARO);
		mContext = context;
	}

	/**
	 * The sampler locations must be read here, before onPreDrawArrays uses them. Clearing the flag
	 * makes the next draw upload the lookup textures again.
	 */
	@Override
	protected void onFinishInited() {
		mTexturesLoaded = false;
		mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture2");
		mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture3");
		mGLUniformInputTextureHandle4 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture4");
	}

	@Override
	protected void onPreDrawArrays(int srcTextureHandle) {
		// The lookup textures are built on the first draw after init; later draws only take the
		// new source texture.
		getTextureIds(srcTextureHandle);
		// Texture unit i is paired with the sampler for texture i+1, so the unit numbers must
		// match the glUniform1i values.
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

		if (mTextureHandle[3] != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[3]);
			GLES20.glUniform1i(mGLUniformInputTextureHandle4, 3);
		}
	}

	public void getTextureIds(int srcTextureHandle) {
		mTextureHandle[0] = srcTextureHandle;
		if (mTexturesLoaded) {
			return;
		}
		// The flag is set before loading, so a failed asset read is not retried until
		// onFinishInited clears it.
		mTexturesLoaded = true;
		GLES20.glGenTextures(4, mTextureHandle, 0);
		try {
			mTextureHandle[0] = srcTextureHandle;

			// A bitmap kept from an earlier init is reused unless it has been recycled.
			if (bitmap2 == null || bitmap2.isRecycled()) {
				bitmap2 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Amaro/blackboard512.png"));
			}
			mTextureHandle[1] = -1;
			mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2,
					mTextureHandle[1], true);

			if (bitmap3 == null || bitmap3.isRecycled()) {
				bitmap3 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Amaro/overlaymap.png"));
			}
			mTextureHandle[2] = -1;
			mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3,
					mTextureHandle[2], true);

			if (bitmap4 == null || bitmap4.isRecycled()) {
				bitmap4 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Amaro/amaromap.png"));
			}
			mTextureHandle[3] = -1;
			mTextureHandle[3] = OpenGlUtils.loadTexture(bitmap4,
					mTextureHandle[3], true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
