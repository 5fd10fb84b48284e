/*
 * Parses a JSON array of login responses into a List of MemberBeanS that carry only a member index
 * and a token. parse iterates over the array, and getJsonItem reads the two keys of each element.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.MemberBeanS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberLoginJsonParser {

	/**
	 * json array로 넘어온 response를 파싱하여 List 배열에 담아 리턴한다.
	 * 응답 : res_mb_idx, res_mb_token 
	 * */
	public List<MemberBeanS> parse(JSONArray response){
		// A null response gives a count of 0 and an empty list.
		int responseCount = 0;
		try {
			responseCount = response.length();
		} catch (Exception e) {
			
		}

		List<MemberBeanS> memberList = new ArrayList<MemberBeanS>();
		
		for (int i = 0; i < responseCount; i++) {
			try {
				MemberBeanS item = getJsonItem((JSONObject) response.get(i));
				memberList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return memberList;
	}
	
	/**
	 * JSONObject(json) 원소 하나를 member bean에 담아 리턴한다.
	 * */
	public MemberBeanS getJsonItem(JSONObject obj){
		String res_mb_idx = "";
		String res_mb_token = "";
		
			MemberBeanS data = new MemberBeanS();
			
			// Either key may be missing; its field is then set to an empty string.
			try { res_mb_idx = obj.getString("res_mb_idx"); } catch (JSONException e) {}
			
			try { res_mb_token = obj.getString("res_mb_token"); } catch (JSONException e) {}
			
			data.setMb_idx(res_mb_idx);
			data.setMb_token(res_mb_token);
			
		return data;
		
	}
}
