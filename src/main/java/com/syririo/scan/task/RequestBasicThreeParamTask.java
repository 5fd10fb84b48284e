/*
 * Posts three name-value pairs as one URL-encoded form to a URL and returns the reply parsed as a
 * JSON object, or null when any step fails. The client is created in onPreExecute and used in
 * doInBackground, so the task has to run through execute.
 */
package com.syririo.scan.task;

import android.os.AsyncTask;

import com.syririo.scan.util.GomsLog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *
 *
 * params[0] : String  : url
 *
 * params[1] : String  : paramName 1 name
 * params[2] : String  : paramValue1
 *
 * params[3] : String  : paramName 2 name
 * params[4] : String  : paramValue2
 *
 * params[5] : String  : paramName 3 name
 * params[6] : String  : paramValue3
 */

public class RequestBasicThreeParamTask extends AsyncTask<String,Void,JSONObject> {

    private final String TAG =RequestBasicThreeParamTask.class.getSimpleName();

    JSONObject jObject;
    OkHttpClient okClient;

    public RequestBasicThreeParamTask() {}

    @Override
    protected void onPreExecute() {
        okClient = new OkHttpClient();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Expects seven params: the URL at index 0, then each name at an odd index with its value
        // at the next one, e.g. params[3] is the second name and params[4] its value.
        String url = params[0];

        String paramName01 = params[1];
        String paramValue01 = params[2];

        String paramName02 = params[3];
        String paramValue02 = params[4];

        String paramName03 = params[5];
        String paramValue03 = params[6];


        try {
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();
            // Fields go into the body in the order added, first pair first; neither the inputs nor
            // the reply are logged here, unlike the one- and two-pair tasks.
            requestBodyBuilder.add(paramName01, paramValue01)
                    .add(paramName02, paramValue02)
                    .add(paramName03, paramValue03);

            RequestBody requestBody = requestBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();

            Response response = okClient.newCall(request).execute();
            String responseBodyString = response.body().string();

            // A reply that is not a JSON object, such as an HTML error page, throws JSONException,
            // which the general catch logs, leaving jObject null.
            jObject = new JSONObject(responseBodyString);

        } catch (NullPointerException e) {
            GomsLog.d(TAG, "NullPointerException : " + e.toString());
        } catch (Exception e) {
            GomsLog.d(TAG, "Exception: " + e.toString());
        }



        return jObject;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {


    }

    @Override
    protected void onPostExecute(JSONObject result) {

        super.onPostExecute(result);
    }
}
