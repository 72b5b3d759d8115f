/*
 * Wraps one OpenGL ES 2.0 shader program that draws a textured quad from an MLSShape. The
 * constructors only store shader source. initFilter compiles it through OpenGlUtils, looks up the
 * position, texture-coordinate and sampler locations, and runs the onFinishInited hook before
 * marking the filter ready. Each onDraw binds the program, feeds the shape's two buffers, binds
 * its texture to unit 0, lets onPreDrawArrays bind extra textures, draws, and unbinds. After
 * destroy, onDraw draws nothing until initFilter runs again.
 */
package com.fentelio.filter;

import android.opengl.GLES20;

import com.fentelio.shape.MLSShape;
import com.fentelio.utils.OpenGlUtils;

/**
 * 滤镜基础类
 *
 */
public class MLSFilter {

    /**
     * Passes positions through unchanged and hands the xy of the texture coordinate to the
     * fragment stage; its attribute names must match the ones initFilter looks up.
     */
    public static final String VERTEX_SHADER_NO_FILTER = "" +
            "attribute vec4 a_Position;" +
            "attribute vec4 a_InputTextureCoordinate;" +
            "varying vec2 textureCoordinate;" +
            "void main()" +
            "{" +
            "    gl_Position = a_Position;" +
            "    textureCoordinate = a_InputTextureCoordinate.xy;" +
            "}";

    /**
     * Samples the input texture unchanged. Replacement fragment shaders keep the textureCoordinate
     * varying and the inputImageTexture sampler so the shared lookups still find them.
     */
    public static final String FRAGMENT_SHADER_NO_FILTER = "" +
            "varying highp vec2 textureCoordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "void main()" +
            "{" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    // program handle
    protected int mGLProgramHandle;

    //纹理坐标句柄
    protected int mGLAttribTexCoordHandle;
    //位置坐标句柄
    protected int mGLAttribPositionHandle;

    //输入的纹理
    protected int mGLUniformTextureHandle;

    //着色器代码
    private String mVertexShader;
    private String mFragmentShader;

    /**
     * 输出宽度
     */
    private int mOutputWidth;

    /**
     * 输出高度
     */
    private int mOutputHeight;

    //是否初始化
    private boolean isInited;

    public MLSFilter() {
        this(VERTEX_SHADER_NO_FILTER, FRAGMENT_SHADER_NO_FILTER);
    }

    public MLSFilter(String fragmentShader) {
        this(VERTEX_SHADER_NO_FILTER, fragmentShader);
    }

    /**
     * No GL call happens here, so the sources are compiled only when initFilter runs.
     */
    public MLSFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * 加载和编译code
     */
    public void initFilter() {
        // 初始化program
        mGLProgramHandle = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPositionHandle = GLES20.glGetAttribLocation(mGLProgramHandle, "a_Position");
        mGLAttribTexCoordHandle = GLES20.glGetAttribLocation(mGLProgramHandle, "a_InputTextureCoordinate");
        mGLUniformTextureHandle = GLES20.glGetUniformLocation(mGLProgramHandle, "inputImageTexture");
        // Runs after the base handles are set but before isInited becomes true, so subclasses can
        // query their own uniforms from mGLProgramHandle.
        onFinishInited();
        isInited = true;
    }

    protected void onFinishInited() {
    }

    /**
     * 绘制前绑定纹理
     */
    protected void onPreDrawArrays(int glTextureHandle) {
    }

    /**
     * 绘制
     * param shape 形状
     */
    public void onDraw(MLSShape shape) {
        if (shape == null) {
            return;
        }
        GLES20.glUseProgram(mGLProgramHandle);

        // The program is bound even when not initialised, but nothing is drawn before initFilter
        // or after destroy.
        if (isInited) {
            // 顶点坐标
            GLES20.glVertexAttribPointer(mGLAttribPositionHandle, 2, GLES20.GL_FLOAT, false, 0, shape.getmVertexBuffer());
            // Both the position and texture-coordinate buffers hold two tightly packed floats per
            // vertex (stride 0).
            GLES20.glEnableVertexAttribArray(mGLAttribPositionHandle);
            // 纹理坐标
            GLES20.glVertexAttribPointer(mGLAttribTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, shape.getmTextureBuffer());
            GLES20.glEnableVertexAttribArray(mGLAttribTexCoordHandle);
            // 设置变量
            if (shape.getmGLTextureHandle() != -1) {
                // A handle of -1 marks a shape without a texture; unit 0 is then left to whatever
                // the hook binds.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shape.getmGLTextureHandle());
                GLES20.glUniform1i(mGLUniformTextureHandle, 0);
            }
            onPreDrawArrays(shape.getmGLTextureHandle());

            // Draws four vertices as a strip, so each shape buffer must hold at least eight
            // floats.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            //禁用顶点和纹理数组
            GLES20.glDisableVertexAttribArray(mGLAttribPositionHandle);
            GLES20.glDisableVertexAttribArray(mGLAttribTexCoordHandle);
            // Unbinds the texture on whichever unit is active last, which is a higher unit when a
            // subclass hook bound extra textures.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * 销毁program
     */
    public final void destroy() {
        // Cleared before the program is deleted so later onDraw calls skip drawing.
        isInited = false;
        GLES20.glDeleteProgram(mGLProgramHandle);
        onDestroy();
    }

    public void onDestroy() {
    }

    /**
     * 获取program
     */
    public int getGLProgramHandle() {
        return mGLProgramHandle;
    }

    /**
     * Only stores the size; in this class it is read back only through the getters.
     */
    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public int getmOutputWidth() {
        return mOutputWidth;
    }

    public void setmOutputWidth(int mOutputWidth) {
        this.mOutputWidth = mOutputWidth;
    }

    public int getmOutputHeight() {
        return mOutputHeight;
    }

    public void setmOutputHeight(int mOutputHeight) {
        this.mOutputHeight = mOutputHeight;
    }
}
