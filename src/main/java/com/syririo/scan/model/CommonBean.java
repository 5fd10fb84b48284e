package com.syririo.scan.model;

import org.json.JSONArray;

/**
 * The fields every server reply carries, kept as the strings the server sent, for example
 * res_result "200" on success, plus the reply's array under the caller's key. All stay null until
 * set.
 */
public class CommonBean {
    private String res_num;
    private String res_result;
    private String res_message;
    private String res_datetime;
    private String res_last_idx;
    private JSONArray res_array;

    public void setRes_num(String res_num) {
        this.res_num = res_num;
    }

    public String getRes_result() {
        return res_result;
    }

    public void setRes_result(String res_result) {
        this.res_result = res_result;
    }

    public void setRes_message(String res_message) {
        this.res_message = res_message;
    }

    public void setRes_datetime(String res_datetime) {
        this.res_datetime = res_datetime;
    }

    public void setRes_last_idx(String res_last_idx) {
        this.res_last_idx = res_last_idx;
    }

    public JSONArray getRes_array() {
        return res_array;
    }

    public void setRes_array(JSONArray res_array) {
        this.res_array = res_array;
    }
}
