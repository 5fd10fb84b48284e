/*
 * Posts two name-value pairs as a URL-encoded form to a URL, logs the inputs and the raw reply,
 * and returns the reply as a JSON object or null on failure. The client is built in onPreExecute
 * before doInBackground uses it.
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

public class RequestBasicTwoParamTask extends AsyncTask<String,Void,JSONObject> {

    private final String TAG =RequestBasicTwoParamTask.class.getSimpleName();

    JSONObject jObject;
    OkHttpClient okClient;
    /**
     * The request, the reply and the body text are kept on the instance rather than as locals, so
     * after doInBackground they hold the values from that single run.
     */
    RequestBody requestBody;
    Request request;
    Response response;
    String responseBodyString;

    public RequestBasicTwoParamTask() {}

    @Override
    protected void onPreExecute() {
        okClient = new OkHttpClient();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Expects five params in this order: URL, first name, first value, second name, second
        // value; fewer throws ArrayIndexOutOfBoundsException before the try.
        String url = params[0];

        String paramName01 = params[1];
        String paramValue01 = params[2];

        String paramName02 = params[3];
        String paramValue02 = params[4];

        GomsLog.d(TAG, "url  : " + url);
        GomsLog.d(TAG, "paramName01  : " + paramName01);
        GomsLog.d(TAG, "paramValue01  : " + paramValue01);
        GomsLog.d(TAG, "paramName02  : " + paramName02);
        GomsLog.d(TAG, "paramValue02  : " + paramValue02);


        try {
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();
            requestBodyBuilder.add(paramName01, paramValue01)
                    .add(paramName02, paramValue02);

            requestBody = requestBodyBuilder.build();

            request = new Request.Builder().url(url).post(requestBody).build();

            response = okClient.newCall(request).execute();
            responseBodyString = response.body().string();

            GomsLog.d(TAG, "server return: " + responseBodyString);

            // Any HTTP status is accepted here; the result is non-null only if the body text
            // parses as a JSON object.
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
