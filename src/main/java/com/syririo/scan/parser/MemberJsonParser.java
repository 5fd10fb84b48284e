/*
 * Turns a JSON array of member records into a List of MemberBeanS. parse walks the array, and for
 * each element getJsonItem copies seven string keys onto a new bean. Keys are read one by one and
 * missing ones are left as empty strings, so every element yields a bean.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.MemberBeanS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberJsonParser {

	/**
	 * json array로 넘어온 response를 파싱하여 List 배열에 담아 리턴한다.
	 * 응답 : res_mb_idx, res_mb_id, res_mb_name, res_mb_gender, res_mb_birth, res_mb_phone, res_mb_login_type
	 * */
	public List<MemberBeanS> parse(JSONArray response){
		// A null response leaves the count at 0, so an empty list is returned.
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
		String res_mb_id = "";
		String res_mb_name = "";
		String res_mb_gender = "";
		String res_mb_birth = "";
		String res_mb_phone = "";
		String res_mb_login_type = "";
		
			MemberBeanS data = new MemberBeanS();
			
			// Each getString failure is dropped without a trace, and the empty-string default is
			// stored for that field.
			try { res_mb_idx = obj.getString("res_mb_idx"); } catch (JSONException e) {}
			try { res_mb_id = obj.getString("res_mb_id"); } catch (JSONException e) {}
			try { res_mb_name = obj.getString("res_mb_name"); } catch (JSONException e) {}
			try { res_mb_gender = obj.getString("res_mb_gender"); } catch (JSONException e) {}
			try { res_mb_birth = obj.getString("res_mb_birth"); } catch (JSONException e) {}
			try { res_mb_phone = obj.getString("res_mb_phone"); } catch (JSONException e) {}
			try { res_mb_login_type = obj.getString("res_mb_login_type"); } catch (JSONException e) {}
			
			data.setMb_idx(res_mb_idx);
			data.setMb_id(res_mb_id);
			data.setMb_name(res_mb_name);
			data.setMb_gender(res_mb_gender);
			data.setMb_birth(res_mb_birth);
			// The res_mb_phone value goes into the bean's phone-number field, whose setter name
			// differs from the key.
			data.setMb_phone_number(res_mb_phone);
			data.setMb_login_type(res_mb_login_type);
			
		return data;
		
		
	}
}
