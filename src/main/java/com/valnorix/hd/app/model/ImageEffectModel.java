/*
 * Serializable base for image effects: effectType holds one of the two constants, and effectName
 * holds a label.
 */
package com.valnorix.hd.app.model;

import java.io.Serializable;

public class ImageEffectModel implements Serializable {
    public static final int EFFECT_TYPE_FILTER = 0;
    public static final int EFFECT_TYPE_STAMP = 1;

    public int effectType; //特效类型 e.g: EFFECT_TYPE_FILTER or EFFECT_TYPE_STAMP

    public String effectName = ""; //特效名称
}
