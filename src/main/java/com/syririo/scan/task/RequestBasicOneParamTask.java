/*
 * Sends one name-value pair as a URL-encoded form POST to a given URL and returns the server's
 * reply parsed as a JSON object, or null when any step fails. onPreExecute builds the HTTP client
 * on the UI thread and doInBackground uses it on the worker thread, so the task has to be started
 * with execute; otherwise okClient is null and the result is null.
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
 * 각 요청 별로 Key-Value 한개씩 전송하고 재대로된 결과 값을 반환받는 경우이다.
 *
 * doInBackground 파라미터(String... params)설명
 *
 * params[0] : String  : url
 *
 * params[1] : String  : paramName 1 name
 * params[2] : String  : paramValue1
 *
 */


public class RequestBasicOneParamTask extends AsyncTask<String,Void,JSONObject> {

    private final String TAG =RequestBasicOneParamTask.class.getSimpleName();

    /**
     * Stays null unless the reply body parses, so a null result covers a failed call, a failed
     * read and a failed parse alike.
     */
    private JSONObject jObject;
    private OkHttpClient okClient;

    public RequestBasicOneParamTask() {}

    @Override
    protected void onPreExecute() {
        okClient = new OkHttpClient();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Needs at least three params; these reads sit outside the try, so a shorter array throws
        // ArrayIndexOutOfBoundsException out of the task.
        String url = params[0];
        String paramName = params[1];
        String paramValue = params[2];

        GomsLog.d(TAG, "url  : " + url);
        GomsLog.d(TAG, "paramName  : " + paramName);
        GomsLog.d(TAG, "paramValue  : " + paramValue);


        try {
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();
            requestBodyBuilder.add(paramName, paramValue);
            RequestBody requestBody = requestBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();

            // execute blocks this worker thread until the reply arrives; any HTTP status is
            // accepted, and only whether the body is a JSON object decides the result.
            Response response = okClient.newCall(request).execute();
            String responseBodyString = response.body().string();
            GomsLog.d(TAG, "server return: " + responseBodyString);

            jObject = new JSONObject(responseBodyString);

        } catch (NullPointerException e) {
            GomsLog.d(TAG, "NullPointerException : " + e.toString());
        } catch (Exception e) {
            GomsLog.d(TAG, "Exception: " + e.toString());
        }



        return jObject;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {}

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }
}
