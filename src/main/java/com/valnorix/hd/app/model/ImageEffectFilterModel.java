/*
 * Filter effect identified by its filter class name.
 */
package com.valnorix.hd.app.model;

import java.io.Serializable;

public class ImageEffectFilterModel extends ImageEffectModel implements Serializable{

    public int filterImgRes;

    public String filterClassName = "";

    @Override
    public boolean equals(Object o) {
        ImageEffectFilterModel temp = (ImageEffectFilterModel)o;
        return this.filterClassName.equals(temp.filterClassName);
    }
}
