/*
 * Runs a multi-stage colour filter in one fragment-shader pass that reads six textures: the source
 * image and five lookup maps for curves, overlay, vignette, blowout and a final map.
 * onFinishInited reads the five sampler locations and clears the loaded flag. On the first draw
 * after that, getTextureIds decodes the asset bitmaps and uploads them; every draw stores the
 * current source texture in slot 0. onPreDrawArrays then binds slot i to texture unit i for each
 * slot not equal to -1.
 */
package com.fentelio.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.fentelio.utils.OpenGlUtils;

import java.io.IOException;

public class MLSEarlybirdFilter extends MLSFilter {

	/**
	 * Stages run in order. Each channel goes through the curve map at y 0.5. Luminance (.3, .59,
	 * .11) is read in the overlay map, mixed half and half with the curved colour and multiplied
	 * by the saturation matrix. tc maps coordinates to -1..1, so d is the squared distance from
	 * the centre: 0 at the centre, 2 in a corner. The vignette map is read at (d, channel). The
	 * blowout map is read with y still holding the blue value set during the vignette step. It is
	 * blended by value, which is 0 at the centre (blowout only), about 0.48 at d = 1 and 1 in a
	 * corner. The final map is applied last.
	 */
	private static final String FRAGMENT_SHADER_EARLYBIRD = "precision lowp float;" 
			+ "varying highp vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform sampler2D inputImageTexture2;"
			+ "uniform sampler2D inputImageTexture3;"
			+ "uniform sampler2D inputImageTexture4;"
			+ "uniform sampler2D inputImageTexture5;"
			+ "uniform sampler2D inputImageTexture6;"
			+ "const mat3 saturate = mat3("
			+ "\t\t1.210300,-0.089700,-0.091000\t\t,-0.176100,1.123900,-0.177400,\t\t-0.034200,-0.034200,1.265800"
			+ ");" 
			+ "const vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); "
			+ "const vec3 desaturate = vec3(.3, .59, .11);" 
			+ "void main(){" 
			+ "\tvec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;"
			+ "\tvec2 lookup;" 
			+ "\tlookup.y = 0.5;" 
			+ "\tlookup.x = texel.r;" // Curves
			+ "\ttexel.r = texture2D(inputImageTexture2, lookup).r;" 
			+ "\tlookup.x = texel.g;"
			+ "\ttexel.g = texture2D(inputImageTexture2, lookup).g;" 
			+ "\tlookup.x = texel.b;"
			+ "\ttexel.b = texture2D(inputImageTexture2, lookup).b;"
			+ "\tfloat desaturatedColor;" 

			+ "\tvec3 result;" // 与参数进行混合
			+ "\tdesaturatedColor = dot(desaturate, texel);" 
			+ "\tlookup.x = desaturatedColor;"
			+ "\tresult.r = texture2D(inputImageTexture3, lookup).r;" 
			+ "\tlookup.x = desaturatedColor;"
			+ "\tresult.g = texture2D(inputImageTexture3, lookup).g;" 
			+ "\tlookup.x = desaturatedColor;"
			+ "\tresult.b = texture2D(inputImageTexture3, lookup).b;"
			+ "\ttexel = saturate * mix(texel, result, .5);" 

			+ "\tvec2 tc = (2.0 * textureCoordinate) - 1.0;" 
			+ "\tfloat d = dot(tc, tc);" 
			+ "\tvec3 sampled;" // 渐晕效果
			+ "\tlookup.y = .5;" 
			+ "\tlookup = vec2(d, texel.r);"
			+ "\ttexel.r = texture2D(inputImageTexture4, lookup).r;"
			+ "\tlookup.y = texel.g;" 
			+ "\ttexel.g = texture2D(inputImageTexture4, lookup).g;"
			+ "\tlookup.y = texel.b;" 
			+ "\ttexel.b = texture2D(inputImageTexture4, lookup).b;"
			+ "\tfloat value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);"
			+ "\tlookup.x = texel.r;" 
			+ "\tsampled.r = texture2D(inputImageTexture5, lookup).r;" // BlowOut
			+ "\tlookup.x = texel.g;" 
			+ "\tsampled.g = texture2D(inputImageTexture5, lookup).g;"
			+ "\tlookup.x = texel.b;" 
			+ "\tsampled.b = texture2D(inputImageTexture5, lookup).b;"
			+ "\ttexel = mix(sampled, texel, value);" 

			+ "\tlookup.x = texel.r;" // Map
			+ "\ttexel.r = texture2D(inputImageTexture6, lookup).r;"
			+ "\tlookup.x = texel.g;"
			+ "\ttexel.g = texture2D(inputImageTexture6, lookup).g;"
			+ "\tlookup.x = texel.b;"
			+ "\ttexel.b = texture2D(inputImageTexture6, lookup).b;"
			+ "\tgl_FragColor = vec4(texel, 1.0);" 

			+ "}";

	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	/**
	 * Slot 0 is the current source texture; slots 1 to 5 hold the curve, overlay, vignette,
	 * blowout and map textures. They are bound to units 0 to 5 and sampled as inputImageTexture to
	 * inputImageTexture6.
	 */
	private int[] mTextureHandle = new int[6];
	/**
	 * Set by the first getTextureIds call and cleared in onFinishInited, so the lookup textures
	 * are uploaded once per init.
	 */
	private boolean mTexturesLoaded;

	private int mGLUniformInputTextureHandle2;
	private int mGLUniformInputTextureHandle3;
	private int mGLUniformInputTextureHandle4;
	private int mGLUniformInputTextureHandle5;
	private int mGLUniformInputTextureHandle6;
	private Context mContext;

	public MLSEarlybirdFilter(Context context) {
		super(FRAGMENT_SHADER_EARLYBIRD);
		mContext = context;
	}

	/**
	 * The five locations read here are the ones onPreDrawArrays later sets with glUniform1i, so
	 * this must run before the first draw.
	 */
	@Override
	protected void onFinishInited() {
		mGLUniformInputTextureHandle2 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture2");
		mGLUniformInputTextureHandle3 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture3");
		mGLUniformInputTextureHandle4 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture4");
		mGLUniformInputTextureHandle5 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture5");
		mGLUniformInputTextureHandle6 = GLES20.glGetUniformLocation(
				mGLProgramHandle, "inputImageTexture6");
		mTexturesLoaded = false;
	}

	@Override
	protected void onPreDrawArrays(int srcTextureHandle) {
		// The five lookup bitmaps are uploaded on the first draw after init; later draws only take
		// the new source texture.
		getTextureIds(srcTextureHandle);
		// The unit number passed to glActiveTexture must equal the value given to glUniform1i;
		// otherwise the sampler reads a different texture.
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

		if (mTextureHandle[4] != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[4]);
			GLES20.glUniform1i(mGLUniformInputTextureHandle5, 4);
		}

		if (mTextureHandle[5] != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle[5]);
			GLES20.glUniform1i(mGLUniformInputTextureHandle6, 5);
		}
	}

	/**
	 * The source handle is refreshed on every call; the asset bitmaps are decoded and uploaded
	 * only when the flag is clear.
	 */
	public void getTextureIds(int srcTextureHandle) {
		mTextureHandle[0] = srcTextureHandle;
		if (mTexturesLoaded) {
			return;
		}
		// The flag is set before any asset is read, so a failed read is not retried until
		// onFinishInited runs again.
		mTexturesLoaded = true;
		GLES20.glGenTextures(3, mTextureHandle, 0);
		try {
			mTextureHandle[0] = srcTextureHandle;

			// A bitmap kept from an earlier init is reused unless it has been recycled; only then
			// is the asset decoded again.
			if (bitmap2 == null || bitmap2.isRecycled()) {
				bitmap2 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Earlybird/earlyBirdCurves.png"));
			}
			mTextureHandle[1] = -1;
			mTextureHandle[1] = OpenGlUtils.loadTexture(bitmap2,
					mTextureHandle[1], true);

			if (bitmap3 == null || bitmap3.isRecycled()) {
				bitmap3 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Earlybird/earlybirdOverlayMap.png"));
			}
			mTextureHandle[2] = -1;
			mTextureHandle[2] = OpenGlUtils.loadTexture(bitmap3,
					mTextureHandle[2], true);

			// The vignette map is read from the folder above the Earlybird assets rather than from
			// the Earlybird folder.
			if (bitmap4 == null || bitmap4.isRecycled()) {
				bitmap4 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/vignetteMap.png"));
			}
			mTextureHandle[3] = -1;
			mTextureHandle[3] = OpenGlUtils.loadTexture(bitmap4,
					mTextureHandle[3], true);

			if (bitmap5 == null || bitmap5.isRecycled()) {
				bitmap5 = BitmapFactory.decodeStream(mContext.getAssets()
						.open("mlsimagefilter/Earlybird/earlybirdBlowout.png"));
			}
			mTextureHandle[4] = -1;
			mTextureHandle[4] = OpenGlUtils.loadTexture(bitmap5,
					mTextureHandle[4], true);

			if (bitmap6 == null || bitmap6.isRecycled()) {
				bitmap6 = BitmapFactory
						.decodeStream(mContext.getAssets().open(
								"mlsimagefilter/Earlybird/earlybirdMap.png"));
			}
			mTextureHandle[5] = -1;
			mTextureHandle[5] = OpenGlUtils.loadTexture(bitmap6,
					mTextureHandle[5], true);

		} catch (IOException e) {
			// An IOException stops the remaining asset loads in order; it is only printed, and the
			// textures loaded before it keep their handles.
			e.printStackTrace();
		}
	}
}
