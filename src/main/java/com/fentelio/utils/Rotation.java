/*
 * Lists the four quarter-turn rotation steps, from none to 270 degrees.
 */
package com.fentelio.utils;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;
}
