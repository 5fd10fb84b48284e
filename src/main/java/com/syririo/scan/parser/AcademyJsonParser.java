/*
 * Converts a JSON array of academy records into a list of AcademyBeanS, one entry per element, by
 * passing each element from parse to getJsonItem. An element yields a bean only when both of its
 * keys are present.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.AcademyBeanS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademyJsonParser {

	/**
	 * json array로 넘어온 response를 파싱하여 List 배열에 담아 리턴한다.
	 * 응답 : res_aca_idx, res_aca_name
	 * */
	public ArrayList<AcademyBeanS> parse(JSONArray response){
		// A null response leaves the count at 0, giving an empty list.
		int responseCount = 0;
		try {
			responseCount = response.length();
		} catch (Exception e) {
			
		}

		ArrayList<AcademyBeanS> academyList = new ArrayList<AcademyBeanS>();
		
		for (int i = 0; i < responseCount; i++) {
			try {
				AcademyBeanS item = getJsonItem((JSONObject) response.get(i));
				academyList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return academyList;
	}
	
	/**
	 * JSONObject(json) 원소 하나를 academy bean에 담아 리턴한다.
	 * */
	public AcademyBeanS getJsonItem(JSONObject obj){
		// Stays null unless both getString calls succeed, and parse adds that null to the list as
		// it is.
		AcademyBeanS data = null;
		
		String res_aca_idx = "";
		String res_aca_name = "";
		try {
			res_aca_idx = obj.getString("res_aca_idx");
			res_aca_name = obj.getString("res_aca_name");
			
			data = new AcademyBeanS();
			
			data.setAcaIdx(res_aca_idx);
			data.setAcaName(res_aca_name);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
		
	}
}
