/*
 * Sends a POST with an empty URL-encoded form body to the URL in params[0] and returns the reply
 * as a JSON object, or null if the call, the read or the parse fails.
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

public class RequestBasicUrlTask extends AsyncTask<String,Void,JSONObject> {

    private final String TAG =RequestBasicUrlTask.class.getSimpleName();

    private JSONObject jObject;
    private OkHttpClient okClient;

    public RequestBasicUrlTask() {}

    @Override
    protected void onPreExecute() {
        // Built here on the UI thread; doInBackground relies on it, so the task must be started
        // with execute.
        okClient = new OkHttpClient();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String url = params[0];


        try {
            // No fields are added, so the body is empty, but the request still goes out as a POST
            // rather than a GET.
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();

            RequestBody requestBody = requestBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();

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
