/*
 * create returns a new CommonJsonParser for jsonArrayKey; jsonParserKey does not change the
 * result.
 */
package com.syririo.scan.parser;

public class JsonParserFactory {

	public JsonParserFactory() {
		
	}
	
	public IJsonParser<?> create(String jsonParserKey, String jsonArrayKey){
		return new CommonJsonParser(jsonArrayKey);
	}
	
}
