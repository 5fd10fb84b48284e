/*
 * Builds a list of MainAdBeanS from a JSON array of banner records. parse passes each element to
 * getJsonItem, which reads seven string keys and fills a new bean. All seven keys are read in one
 * block, so an element missing any one of them yields null.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.MainAdBeanS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAdJsonParser {

	/**
	 * 응답데이터를 넘겨받아 MainAdBeanS 리스트로 만들어 리턴한다
	 * */
	public ArrayList<MainAdBeanS> parse(JSONArray response){
		// A null response leaves the count at 0, and an empty list is returned.
		int responseCount = 0;
		try {
			responseCount = response.length();
		} catch (Exception e) {
			
		}

		ArrayList<MainAdBeanS> bannerList = new ArrayList<MainAdBeanS>();
		
		for (int i = 0; i < responseCount; i++) {
			try {
				MainAdBeanS item = getJsonItem((JSONObject) response.get(i));
				// A null from getJsonItem is added as well, so entries in the list may be null.
				bannerList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return bannerList;
	}
	
	/**
	 * JSONObject(json) 원소 하나를 bean 객체로 만들어 리턴하다
	 * */
	public MainAdBeanS getJsonItem(JSONObject obj){
		String res_ma_idx = "";
		String res_ma_title = "";
		String res_ma_msg = "";
		String res_ma_path = "";
		String res_ma_link_type = "";
		String res_ma_link = "";
		String res_ma_orderby = "";
		
		try {
			res_ma_idx = obj.getString("res_ma_idx");
			res_ma_title = obj.getString("res_ma_title");
			res_ma_msg = obj.getString("res_ma_msg");
			res_ma_path = obj.getString("res_ma_path");
			res_ma_link_type = obj.getString("res_ma_link_type");
			res_ma_link = obj.getString("res_ma_link");
			res_ma_orderby = obj.getString("res_ma_orderby");
			
			// The bean is created only after every key has been read.
			MainAdBeanS data = new MainAdBeanS();
			
			data.setRes_ma_idx(res_ma_idx);
			data.setRes_ma_title(res_ma_title);
			data.setRes_ma_msg(res_ma_msg);
			data.setRes_ma_path(res_ma_path);
			data.setRes_ma_link_type(res_ma_link_type);
			data.setRes_ma_link(res_ma_link);
			data.setRes_ma_orderby(res_ma_orderby);
			
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		
	}
}
