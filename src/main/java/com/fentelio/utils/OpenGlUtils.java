/*
 * Wraps the GLES20 steps that turn shader source into a linked program and a Bitmap into a 2D
 * texture. Every method issues GL commands, so it must run on a thread with a current GL context.
 * Compile and link failures are not thrown: they come back as handle 0, and the GL info log is
 * written to Logcat under TAG.
 */
package com.fentelio.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader programs and textures on the GL thread's current context.
 */
public class OpenGlUtils {

	private static final String TAG = "OpenGlUtils";

	/**
	 * Compiles both shaders and links them; returns the program handle, or 0 when a step fails.
	 */
	public static int loadProgram(String vertexShader, String fragmentShader) {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		// A 0 from either shader means its compile failed, and loadShader has already logged it
		// and deleted it.
		if (vertex == 0 || fragment == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);
		// GL writes the link status into this one-element array; 0 means the link failed.
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// The shaders are only flagged here; GL frees them with the program.
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
		if (status[0] == 0) {
			Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	/**
	 * Compiles one shader of the given type, vertex or fragment. Returns its handle, or 0 after
	 * logging the compile log and deleting the shader.
	 */
	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Uploads the bitmap: into a new texture when textureId is -1, else over the one given, which
	 * must have the bitmap's size. Returns the texture's handle; recycle frees the bitmap after.
	 */
	public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
		// -1 means there is no texture yet. The new texture gets linear filtering and edge
		// clamping, so sampling at the border never wraps to the opposite side.
		if (textureId == -1) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// Allocates level-0 storage whose size and format come from the bitmap.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			// texSubImage2D writes into the existing level-0 storage from offset 0,0 and allocates
			// nothing.
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		}
		// Recycling comes after the upload, because by then GL has already copied the pixels.
		if (recycle) {
			bitmap.recycle();
		}
		return textureId;
	}
}
