/*
 * Gson model of a chat list response: a request r and a data block holding the channel, the
 * service type and a list of conversation items. Items implement Comparable so that sorting puts
 * the newest timestamp first.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 聊天列表模型
 * 
 *
 */
public class ImListModel {
	@SerializedName("r")
    public String r;
    
    @SerializedName("data")
    public Data data;
    
    public static class Data{
    	@SerializedName("im_channel")
    	public String im_channel;
    	
    	@SerializedName("service_type")
    	public String service_type;
    	
    	@SerializedName("datas")
    	public List<ImModelItem> items;
    	
    }
    
    public static class ImModelItem implements Comparable<ImModelItem>{
    	
    	@SerializedName("avatar")
    	public String avatar; //消息发送人头像
    	
    	@SerializedName("nickname")
    	public String nickname; //聊天人名称
    	
    	@SerializedName("msg_num")
    	public int msg_num; //统计未读消息的数量
    	
    	@SerializedName("uid")
    	public String uid; //发送人id
    	
    	@SerializedName("ctime")
    	public String ctime; //消息发送时间
    	
    	@SerializedName("status")
    	public int status; //1表示已读 非1表示未读
    	
    	/**
    	 * 排序使用，时间戳
    	 */
    	@SerializedName("timestamp")
    	public long timestamp;
    	
    	/**
    	 * 聊天内容
    	 */
    	@SerializedName("msg")
    	public String msg;
    	
    	@SerializedName("im_url")
    	public String im_url;
    	
    	/*
    	 * 按时间戳倒序排序
    	 */
    	@Override
    	public int compareTo(ImModelItem arg) {
    		// Uses explicit branches rather than subtraction, so large long timestamps cannot
    		// overflow an int result. Example: 200 compared with 100 returns -1, placing 200
    		// first; equal timestamps return 0.
    		if(this.timestamp > arg.timestamp){
    			return -1;
    		}else if(this.timestamp == arg.timestamp ){
    			return 0;
    		}
    		return 1;
    	}
    }
}
