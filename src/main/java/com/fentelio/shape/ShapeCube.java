/*
 * Builds a full-screen quad. The constructor copies fixed clip-space corners and matching texture
 * coordinates into direct, native-order float buffers that GL vertex attribute calls can read.
 */
package com.fentelio.shape;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 全屏矩形
 */
public class ShapeCube extends MLSShape {

    /**
     * 每个顶点坐标数
     */
    private final int COORDS_PER_VERTEX = 2;

    /**
     * Corners span -1..1 on both axes, covering the whole viewport.
     */
    private final float[] cubeCoords = {   // in counterclockwise order:
            -1.0f, -1.0f,   // bottom left
            1.0f, -1.0f,   // bottom right
            -1.0f, 1.0f,   // top left
            1.0f, 1.0f    // top right
    };

    /**
     * Each pair matches the vertex at the same index above, with v flipped, so the bottom-left
     * vertex samples texture (0, 1).
     */
    private final float[] textureCoords = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public ShapeCube() {
        initmVertexBuffer();
        initmTextureBuffer();
    }

    /**
     * 初始化顶点
     */
    private void initmVertexBuffer() {
        // Uses 4 bytes per float, so 8 coordinates need 32 bytes; a direct buffer in native byte
        // order lets GL read the floats as written.
        ByteBuffer vbb = ByteBuffer.allocateDirect(cubeCoords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        ((Buffer) mVertexBuffer.put(cubeCoords)).position(0);
    }

    /**
     * 初始化纹理
     */
    private void initmTextureBuffer() {
        // Sized the same way as the vertex buffer: 8 texture coordinates need 32 bytes.
        ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        mTextureBuffer = tbb.asFloatBuffer();
        ((Buffer) mTextureBuffer.put(textureCoords)).position(0);
    }

    @Override
    public FloatBuffer getmVertexBuffer() {
        return mVertexBuffer;
    }

    @Override
    public FloatBuffer getmTextureBuffer() {
        return mTextureBuffer;
    }

    @Override
    public float[] getVertexCoords() {
        return cubeCoords;
    }

    @Override
    public float[] getTextureCoords() {
        return textureCoords;
    }
}
