/*
 * Holds SMS details decoded by Gson and hands out the listed numbers in turn through getTel.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OneKeyRegister_SMSInfo {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;
	
	public static class Data{
		@SerializedName("code")
		public String code;
		
		@SerializedName("timeout")
		public int timeout;
		
		@SerializedName("op_tel")
		public ArrayList<String> op_tel;
		
		/**
		 * cur_tel and index carry no SerializedName, so Gson matches them by their own field
		 * names.
		 */
		@Expose
		public String cur_tel;
		
		@Expose
		public int index = 0;
		
		/**
		 * Returns op_tel at index, then advances index and wraps it to 0 at the end; with three
		 * numbers, calls give items 0, 1, 2, then 0 again. An empty list gives "" and leaves index
		 * unchanged.
		 */
		public String getTel(){
			String tel = "";
			if(!op_tel.isEmpty()){
				tel = op_tel.get(index);
				++index;
				if(index == op_tel.size()){
					index = 0;
				}
			}
			return tel;
		}
	}
}
