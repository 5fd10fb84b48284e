/*
 * Reads the common response envelope (res_num, res_result, res_message, res_datetime,
 * res_last_idx) from a JSON object into a new CommonBean, plus the JSON array stored under a
 * caller-chosen key. setData must run before getData, which returns null until then.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.CommonBean;
import com.syririo.scan.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsonParserData implements IJsonParserData {
	
	private CommonBean mCommonBean;
	
	@Override
	public void setData(JSONObject jsonObject, String jsonArrayKey) {
		// A new bean is made on every call, so a failed read leaves a bean with no fields set
		// rather than the previous one.
		mCommonBean = new CommonBean();
		try {
			String res_num = "";
			String res_result = "";
			String res_message = "";
			String res_datetime = "";
			String res_last_idx = "";
			
			// All five reads happen before any setter runs, so one missing key leaves every field
			// of the bean unset.
			res_num = jsonObject.getString("res_num");
			res_result = jsonObject.getString("res_result");
			res_message = jsonObject.getString("res_message");
			res_datetime = jsonObject.getString("res_datetime");
			res_last_idx = jsonObject.getString("res_last_idx");
			
			mCommonBean.setRes_num(res_num);
			mCommonBean.setRes_result(res_result);
			mCommonBean.setRes_message(res_message);
			mCommonBean.setRes_datetime(res_datetime);
			mCommonBean.setRes_last_idx(res_last_idx);
			
			// The array is read only when a key was given; if the array is missing under that key,
			// the five envelope fields set above are kept.
			if(!StringUtil.isNull(jsonArrayKey)) {
				JSONArray res_array = jsonObject.getJSONArray(jsonArrayKey);
				mCommonBean.setRes_array(res_array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
		}
	}
	
	@Override
	public Object getData(){
		return mCommonBean;
	}
	
}
