/*
 * Wraps CommonJsonParserData behind IJsonParser. Either parserJson overload builds a fresh
 * CommonJsonParserData with the array key given at construction, and getData then returns the
 * CommonBean it produced.
 */
package com.syririo.scan.parser;

import com.syririo.scan.model.CommonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsonParser implements IJsonParser<Object> {
	/**
	 * Null until a parserJson call completes; each later call replaces it.
	 */
	CommonBean mCommonData = null;
	String mTarget = null;
	
	public CommonJsonParser(String target) {
		mTarget = target;
	}
	
	@Override
	public void parserJson(JSONObject jsonResponse) {
		IJsonParserData jsonParserData = new CommonJsonParserData();
		jsonParserData.setData(jsonResponse, mTarget);
		mCommonData = (CommonBean) jsonParserData.getData();
	}
	
	@Override
	public void parserJson(String jsonResponseString) {
		try {
			// Text that is not a valid JSON object throws here, so the result of any earlier call
			// is kept.
			JSONObject jsonResponse = new JSONObject(jsonResponseString);
			IJsonParserData jsonParserData = new CommonJsonParserData();
			jsonParserData.setData(jsonResponse, mTarget);
			mCommonData = (CommonBean) jsonParserData.getData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getData(){
		return mCommonData;
	}
	
	
}
