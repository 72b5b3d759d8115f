/*
 * Plain holder for a special entry: a title, an image URI and a target URI, with an r string set
 * separately.
 */
package com.valnorix.hd.app.model;

public class SpecialModel {

    public String title = "";

    public String imgUri = "";

    public String uri = "";
    
    public String r;
    
    /**
     * Leaves title, imgUri and uri as "" and r as null.
     */
    public SpecialModel(){
    	
    }

    public SpecialModel(String title, String imgUri, String uri) {
        this.title = title;
        this.imgUri = imgUri;
        this.uri = uri;
    }
}
