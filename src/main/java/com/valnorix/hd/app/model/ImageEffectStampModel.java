/*
 * Stamp effect holding string URIs for the stamp image and its preview.
 */
package com.valnorix.hd.app.model;

import java.io.Serializable;

public class ImageEffectStampModel extends ImageEffectModel implements Serializable{

    public String stampImageUri = "";

    public String stampPreviewImgUri = "";
}
