/*
 * Serializable placement of a stamp: rotation degree, scale, x/y deltas and last point.
 */
package com.valnorix.hd.app.model;

import java.io.Serializable;

public class ImageEffectStampReferences implements Serializable {

    public float curDegree;

    public float curScaleValue;

    public int curDeltaX;

    public int curDeltaY;

    public int curLastPointX;

    public int curLastPointY;
}
