/*
 * Holds one audio clip plus the fields of its author, built from a json-simple object. builder
 * reads the clip keys from the top level and the author keys from a nested object, flattening both
 * into one instance.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Audio {
	public String audio_id; //音频文件id
	public String audio_url;//音频文件路径
	public String audio_duration;//音频文件长度 秒
    public String user_id;//音频文件用户id
    public String nickname;//音频文件用户nickname
    public String avatar;//音频文件用户avatar
    public String title;//音频文件用户title
    
    /**
     * Public, unlike the private constructors of some sibling models, so callers may also build an
     * instance field by field.
     */
    public Audio() {

	}
    public static Audio builder(JSONObject jobj){
    	// A null input yields null rather than an empty Audio.
    	if (null == jobj) {
    		return null;
    	}
    	Audio audio = new Audio();
    	audio.audio_duration = JSonUtils.getString(jobj, "audio_duration");
    	audio.audio_url = JSonUtils.getString(jobj, "audio_url");
    	audio.audio_id = JSonUtils.getString(jobj, "audio_id");

    	JSONObject author = JSonUtils.getJSonObject(jobj, "author");
    	// When no author object is present, the clip fields are already set and the four author
    	// fields stay null.
    	if (null == author) {
    		return audio;
    	}
    	
    	audio.user_id = JSonUtils.getString(author, "user_id");
    	audio.nickname = JSonUtils.getString(author, "nickname");
    	audio.avatar = JSonUtils.getString(author, "avatar");
    	audio.title = JSonUtils.getString(author, "title");
    	
        return audio;
    }
}
