/*
 * Fills from a JSONObject and an array key; getData returns the result.
 */
package com.syririo.scan.parser;

import org.json.JSONObject;

public interface IJsonParserData<GenericType> {
	public void setData(JSONObject jsonObject, String jsonArrayKey);
	public GenericType getData();
}
