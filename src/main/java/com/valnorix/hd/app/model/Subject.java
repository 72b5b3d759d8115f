/*
 * Turns a JSON response string into a list of Subject items. The public builder parses the text,
 * walks the "data" array and passes each element to the private per-item builder. That builder
 * fills the flat fields and then delegates to the nested ExtParams, SubjectAudio and TypeInfo
 * factories. The response-level "r" value is copied onto every item it produces. Each nested
 * factory returns null for a null object, so absent sub-objects leave the matching Subject field
 * null.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Subject {
    public String activity_id = null;
    public String type = null;
    @SerializedName("image_url")
    public String image_url = "";
    @SerializedName("image_width")
    public int image_width = 0;
    @SerializedName("image_height")
    public int image_height = 0;

    @SerializedName("url")
    public String url = null;
    public String title = null;
    public String status = null;
    public Long ctime = null;

    public ExtParams extParams = null;
    /**
     * Starts empty and is filled only by the list builder, with the response's top-level "r".
     */
    public String r = "";

    public SubjectAudio subjectAudio = null;

    /**
     * Holds the parsed form of the "images" value, while imageString keeps the raw string read
     * from the same key.
     */
    public List<Image> imageList = new ArrayList<Image>();
    public String imageString = null;

    public TypeInfo typeInfo = null;


    /**
     * Always returns a list and never null: unparseable text, a missing gate key or a missing
     * array all yield an empty list. The second argument only decides whether parsing goes on,
     * because the items are always read from the "data" key. The cast throws ClassCastException if
     * the text parses to a JSON array instead of an object.
     */
    public static List<Subject> builder(String objectString,String data) {
        List<Subject> subjectList = new ArrayList<Subject>();
        JSONObject object = (JSONObject) JSONValue.parse(objectString);
        if (object != null){
        	if(object.containsKey(data)){
        		
        		JSONArray array = null;
        		array = JSonUtils.getJSonArray(object, "data");
        		// Read once per response and stamped on each item in the loop below, so all
        		// subjects from one call share the same r.
        		String r = JSonUtils.getString(object, "r");
        		if(array != null) {
        			for(Object dataObject : array) {
        				// Each array element must be a JSON object; any other element type makes
        				// this cast throw.
        				JSONObject data_item_object = (JSONObject)dataObject;
        				Subject subject = Subject.builder(data_item_object);
        				// The per-item builder returns null only for a JSON null element, which is
        				// skipped rather than added.
        				if (subject != null) {
        					subject.r = r;
        					subjectList.add(subject);
        				}
        			}
        		}

        	}
        }
        return subjectList;
    }

    private static Subject builder(JSONObject object) {
        if (object == null) {
            return null;
        } else {
            Subject subject = new Subject();

            subject.activity_id = JSonUtils.getString(object, "activity_id");
            subject.type = JSonUtils.getString(object, "type");
            subject.image_url = JSonUtils.getString(object, "image_url");
            subject.image_width = JSonUtils.getInt(object, "image_width");
            subject.image_height = JSonUtils.getInt(object, "image_height");
            subject.url = JSonUtils.getString(object, "url");
            subject.title = JSonUtils.getString(object, "title");
            subject.status = JSonUtils.getString(object, "status");
            // Passed through even when "audio" is absent, because SubjectAudio.builder returns
            // null for a null object.
            subject.subjectAudio = SubjectAudio.builder(JSonUtils.getJSonObject(object, "audio"));
            subject.imageString = JSonUtils.getString(object, "images");
            subject.imageList = Image.builder(object, "images");

            try {
                // Long.parseLong throws NumberFormatException for null or non-numeric text, and
                // the empty catch leaves ctime null in both cases. For example, "1500" becomes
                // 1500L, while "abc" or a missing key leaves the field unset.
                subject.ctime = Long.parseLong(JSonUtils.getString(object, "ctime"));
            } catch (NumberFormatException e) {
            }


            JSONObject params = JSonUtils.getJSonObject(object, "ext_params");
            if (params != null)
                subject.extParams = ExtParams.builder(params);

            subject.typeInfo = TypeInfo.builder(JSonUtils.getJSonObject(object, "type_info"));



            return subject;
        }
    }

    /**
     * Carries the optional "ext_params" block. Every value is kept as a string, including counts
     * and prices, and the snake_case JSON keys map onto these names (for example "old_price" to
     * oldprice, "end_time" to endtime).
     */
    public static class ExtParams {
        public String twitterId;
        public String amount;
        public String details;
        public String countReply;
        public String price;
        public String oldprice;
        public String countLike;
        public String endtime;

        public static ExtParams builder(JSONObject object){
            if (object == null) {
                return null;
            } else {
                ExtParams params = new ExtParams();

                params.details = JSonUtils.getString(object, "details");
                params.price = JSonUtils.getString(object, "price");
                params.amount = JSonUtils.getString(object, "amount");
                params.oldprice = JSonUtils.getString(object, "old_price");
                params.endtime = JSonUtils.getString(object, "end_time");
                params.countLike = JSonUtils.getString(object, "count_like");
                params.countReply = JSonUtils.getString(object, "count_reply");
                params.twitterId = JSonUtils.getString(object, "twitter_id");

                return params;
            }
        }
    }



    public static class SubjectAudio {
        public String audioUrl;
        public String audioDuration;
        public String audioID;
        /**
         * Built only when the audio object contains an "author" object; otherwise it stays null.
         */
        public Author author = null;

        public static SubjectAudio builder(JSONObject object){
            if (object == null) {
                return null;
            } else {
                SubjectAudio audio = new SubjectAudio();

                audio.audioUrl = JSonUtils.getString(object, "audio_url");
                audio.audioDuration = JSonUtils.getString(object, "audio_duration");
                audio.audioID = JSonUtils.getString(object, "audio_id");
                JSONObject authorObject = JSonUtils.getJSonObject(object, "author");
                if (authorObject != null)
                    audio.author = Author.builder(authorObject);

                return audio;
            }
        }
    }


    /**
     * Type metadata from "type_info"; all four values are copied verbatim as strings, colour
     * included.
     */
    public static class TypeInfo {

        public String type_id;
        public String type_name;
        public String type_title;
        public String color;

        public static TypeInfo builder(JSONObject object){
            if (object == null) {
                return null;
            } else {
                TypeInfo typeInfo = new TypeInfo();

                typeInfo.type_id = JSonUtils.getString(object,"type_id");
                typeInfo.type_name = JSonUtils.getString(object,"type_name");
                typeInfo.type_title = JSonUtils.getString(object,"type_title");
                typeInfo.color = JSonUtils.getString(object,"color");


                return typeInfo;
            }
        }
    }

}
