/*
 * Parses a response given as a JSONObject or as text; getData returns the result.
 */
package com.syririo.scan.parser;

import org.json.JSONObject;

public interface IJsonParser<GenericType> {
	public void parserJson(JSONObject jsonResponse);
	public void parserJson(String jsonResponseString);
	public GenericType getData();
}
