/*
 * Turns a JSON array of class records into a list of AcademyClassAllBeanS objects. parse walks the
 * array by index and hands each element to getJsonItem, which copies five string fields onto a new
 * bean. Each field is read on its own, so a missing key affects only that field, and getJsonItem
 * always returns a bean.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.AcademyClassAllBeanS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademyClassAllJsonParser {

	/**
	 * 모든 반 정보 / json array로 넘어온 배열
	 * 응답 : res_aca_class_idx, res_class_idx, res_class_name, res_unit_idx, res_unit_name
	 * */
	public ArrayList<AcademyClassAllBeanS> parse(JSONArray response){
		// A null response makes length() throw, so the count stays 0 and parse returns an empty
		// list.
		int responseCount = 0;
		try {
			responseCount = response.length();
		} catch (Exception e) {
			
		}

		ArrayList<AcademyClassAllBeanS> classList = new ArrayList<AcademyClassAllBeanS>();
		
		for (int i = 0; i < responseCount; i++) {
			try {
				AcademyClassAllBeanS item = getJsonItem((JSONObject) response.get(i));
				classList.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return classList;
	}
	
	/**
	 * JSONObject(json) 원소 하나를 academy bean에 담아 리턴한다.
	 * */
	public AcademyClassAllBeanS getJsonItem(JSONObject obj){
		AcademyClassAllBeanS data = new AcademyClassAllBeanS();
		
		// Each value starts as an empty string, and that empty string is what reaches the bean
		// when its key is missing.
		String res_aca_class_idx = "";
		String res_class_idx = "";
		String res_class_name = "";
		String res_unit_idx = "";
		String res_unit_name = "";

		// getString throws JSONException for a missing key; the trace is printed and reading goes
		// on with the next key.
		try { res_aca_class_idx = obj.getString("res_aca_class_idx"); } catch (JSONException e) { e.printStackTrace(); }
		
		try { res_class_idx = obj.getString("res_class_idx"); } catch (JSONException e) { e.printStackTrace(); }
		
		try { res_class_name = obj.getString("res_class_name"); } catch (JSONException e) { e.printStackTrace(); }
		
		try { res_unit_idx = obj.getString("res_unit_idx"); } catch (JSONException e) { e.printStackTrace(); }

		try { res_unit_name = obj.getString("res_unit_name"); } catch (JSONException e) { e.printStackTrace(); }
		
		data.setAcaClassIdx(res_aca_class_idx);
		data.setClassIdx(res_class_idx);
		data.setClassName(res_class_name);
		data.setUnitIdx(res_unit_idx);
		data.setUnitName(res_unit_name);
		
		return data;
		
	}
}
