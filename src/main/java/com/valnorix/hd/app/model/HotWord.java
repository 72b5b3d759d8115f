/*
 * Holds one hot keyword with its display name, link, heat value and request r, plus a method
 * string taken from inside the link. The builder reads title, url and hot, then runs getMethod on
 * the link. getMethod, getEid and getVid share one parsing path. The part of the host before its
 * first dot must be twitter_list, and the query text after its first "=" is parsed as JSON. method
 * is read at the top level of that JSON, while eid and vid come from its nested params object.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.net.URI;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 热点关键词
 *
 */
public class HotWord {

	public String name=""; //达集合名称同校园集合
	public String link="";
	public int hot=0;
	public String r; // request r

    public String method="";

    public final static String YUANSU_METHOD="goods/volume_poster";

    /**
     * A null object gives null. method is derived from the url value, so it keeps its default
     * unless that url is a twitter_list link.
     */
    public static HotWord builder(JSONObject obj) {
        HotWord builder = null;
        if (obj == null) {
            builder = null;
        } else {
            builder = new HotWord();
            builder.name = JSonUtils.getString(obj, "title");
            builder.link = JSonUtils.getString(obj, "url");
            builder.hot = JSonUtils.getInt(obj, "hot");
            builder.method=getMethod(builder.link);
        }
        return builder;
    }

    //根据url获取其中的话题名称
    public static String getMethod(String protocolStr) {
        String mtd="";
        try {
            // The scheme test lowercases the link first, so a link starting with Valnorix also
            // passes. A link that fails these checks returns the default without being parsed.
            if (protocolStr != null && protocolStr.toLowerCase().startsWith("valnorix") && protocolStr.contains("://")) {
                URI protocol = new URI(protocolStr);
                String host = protocol.getAuthority();
                String jsonParams = protocol.getQuery();
                if (jsonParams != null) {
                    // Keeps the text after the first "=", so the query json=X yields X. A query
                    // with no "=" gives index -1 + 1 = 0, and the whole query is parsed.
                    jsonParams = jsonParams.substring(jsonParams.indexOf("=") + 1);
                }
                String appName = null;
                if (host != null) {
                    // Example: host twitter_list.open gives twitter_list. A host without a dot
                    // makes indexOf return -1, and substring(0, -1) throws; the catch below turns
                    // that into the default result.
                    appName = host.substring(0, host.indexOf("."));
                }
                if (appName != null && appName.toLowerCase().equals("twitter_list")) {
                    if(jsonParams!=null){
                        JSONObject obj = (JSONObject) JSONValue.parse(jsonParams);
                        mtd=JSonUtils.getString(obj, "method");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mtd;
    }

    //根据url获取其中的eid
    public static String getEid(String protocolStr) {
        String eid="";
        try {
            if (protocolStr != null && protocolStr.toLowerCase().startsWith("valnorix") && protocolStr.contains("://")) {
                URI protocol = new URI(protocolStr);
                String host = protocol.getAuthority();
                String jsonParams = protocol.getQuery();
                if (jsonParams != null) {
                    jsonParams = jsonParams.substring(jsonParams.indexOf("=") + 1);
                }
                String appName = null;
                if (host != null) {
                    appName = host.substring(0, host.indexOf("."));
                }
                if (appName != null && appName.toLowerCase().equals("twitter_list")) {
                    if(jsonParams!=null){
                        JSONObject obj = (JSONObject) JSONValue.parse(jsonParams);
                        // eid and vid sit one level down, inside params, unlike method.
                        JSONObject roots = JSonUtils.getJSonObject(obj, "params");
                        eid=JSonUtils.getString(roots, "eid");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eid;
    }

    //根据url获取其中的vid
    public static int getVid(String protocolStr) {
        // Returns 0 when the link does not match or parsing fails, so 0 cannot be told apart from
        // a real vid of 0.
        int vid=0;
        try {
            if (protocolStr != null && protocolStr.toLowerCase().startsWith("valnorix") && protocolStr.contains("://")) {
                URI protocol = new URI(protocolStr);
                String host = protocol.getAuthority();
                String jsonParams = protocol.getQuery();
                if (jsonParams != null) {
                    jsonParams = jsonParams.substring(jsonParams.indexOf("=") + 1);
                }
                String appName = null;
                if (host != null) {
                    appName = host.substring(0, host.indexOf("."));
                }
                if (appName != null && appName.toLowerCase().equals("twitter_list")) {
                    if(jsonParams!=null){
                        JSONObject obj = (JSONObject) JSONValue.parse(jsonParams);
                        JSONObject roots = JSonUtils.getJSonObject(obj, "params");
                        vid=JSonUtils.getInt(roots, "vid");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vid;
    }


}
