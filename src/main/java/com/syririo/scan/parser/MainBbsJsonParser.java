/*
 * Parses a JSON array of board posts into a list of BbsBeanS. parse hands each element to
 * getJsonItem, which reads eight string keys and copies them onto a new bean. Every key is read in
 * its own try block, so a missing key leaves that field as an empty string while the other fields
 * are still filled, and getJsonItem never returns null.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.BbsBeanS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBbsJsonParser {

	/**
	 * json으로 넘어온 main_bbs 응답데이터를 파싱하여 배열로 만들어 리턴한다
	 * */
	public ArrayList<BbsBeanS> parse(JSONArray response){
		// When response is null, length() throws, the count stays 0 and the list comes back empty.
		int responseCount = 0;

		try {
			responseCount = response.length();
		} catch (Exception e) {
			
		}

		ArrayList<BbsBeanS> bbsList = new ArrayList<BbsBeanS>();

		for (int i = 0; i < responseCount; i++) {
			try {
				BbsBeanS item = getJsonItem((JSONObject) response.get(i));
				bbsList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return bbsList;
	}
	
	/**
	 * parsing 필요한 item을 대입하여 bean에 담아 리턴한다.
	 * */
	public BbsBeanS getJsonItem(JSONObject obj){
		String res_bbs_idx = "";
		String res_bbs_type = "";
		String res_title = "";
		String res_contents = "";
		String res_photo_path = "";
		String res_link = "";
		String res_writer = "";
		String res_regdate = "";
		
		// A missing key is ignored without logging, and the empty-string default set above is
		// kept.
		try {
			res_bbs_idx = obj.getString("res_bbs_idx");
		} catch (JSONException e) {}
		
		try {
			res_bbs_type = obj.getString("res_bbs_type");
		} catch (JSONException e) {}
		
		try {
			res_title = obj.getString("res_title");
		} catch (JSONException e) {}
		
		try {
			res_contents = obj.getString("res_contents");
		} catch (JSONException e) {}
		
		try {
			res_photo_path = obj.getString("res_photo_path");
		} catch (JSONException e) {}
		
		try {
			res_link = obj.getString("res_link");
		} catch (JSONException e) {}
		
		try {
			res_writer = obj.getString("res_writer");
		} catch (JSONException e) {}
		
		try {
			res_regdate = obj.getString("res_regdate");
		} catch (JSONException e) {}
		
			// The bean is filled even when every key was missing; in that case all eight fields
			// are empty strings.
			BbsBeanS data = new BbsBeanS();
			
			data.setRes_bbs_idx(res_bbs_idx);
			data.setRes_bbs_type(res_bbs_type);
			data.setRes_title(res_title);
			data.setRes_contents(res_contents);
			data.setRes_photo_path(res_photo_path);
			data.setRes_link(res_link);
			data.setRes_writer(res_writer);
			data.setRes_regdate(res_regdate);
			
		return data;
	}
}
