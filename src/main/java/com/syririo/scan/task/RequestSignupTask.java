/*
 * Sends a member sign-up form to a URL as a URL-encoded POST and returns the reply as a JSON
 * object, or null on failure. doInBackground takes the URL and fourteen member fields by position,
 * maps each to a fixed form name and adds a constant requestType of member; only the reply is
 * logged.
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

public class RequestSignupTask extends AsyncTask<String,Void,JSONObject> {

    private final String TAG = RequestSignupTask.class.getSimpleName();
    JSONObject jObject;
    private OkHttpClient okClient;

    public RequestSignupTask() {
    }

    @Override
    protected void onPreExecute() {
        okClient = new OkHttpClient();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // This order is required: params[1] is mbEmail, params[2] mbPwd, and so on through
        // params[14] for mbAcaIdx. A shorter array throws ArrayIndexOutOfBoundsException before
        // the try, and a swapped pair is sent under the wrong names without any check.
        String url = params[0];
        String mbEmail = params[1];
        String mbPwd = params[2];
        String mbName = params[3];
        String mbNickname = params[4];
        String mbGender = params[5];
        String mbBirth = params[6];
        String mbPhone = params[7];
        String mbPhoneModel = params[8];
        String mbVersion = params[9];
        String mbPhoneSoftVersion = params[10];
        String mbDeviceId = params[11];
        String mbReportEmail = params[12];
        String mbReportReceiverName = params[13];
        String mbAcaIdx = params[14];

        try {
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();
            // requestType is always the literal member and goes first, ahead of the caller's
            // fields, which follow in the same order they are read above.
            requestBodyBuilder.add("requestType", "member")
                            .add("mbEmail", mbEmail)
                            .add("mbPwd", mbPwd)
                            .add("mbName", mbName)
                            .add("mbNickname", mbNickname)
                            .add("mbGender", mbGender)
                            .add("mbBirth", mbBirth)
                            .add("mbPhone", mbPhone)
                            .add("mbPhoneModel", mbPhoneModel)
                            .add("mbVersion", mbVersion)
                            .add("mbPhoneSoftVersion", mbPhoneSoftVersion)
                            .add("mbDeviceId", mbDeviceId)
                            .add("mbReportEmail", mbReportEmail)
                            .add("mbReportReceiverName", mbReportReceiverName)
                            .add("mbAcaIdx", mbAcaIdx);

            RequestBody requestBody = requestBodyBuilder.build();

            Request request = new Request.Builder().url(url).post(requestBody).build();

            Response response = okClient.newCall(request).execute();
            String responseBodyString = response.body().string();
            GomsLog.d(TAG, "server return: " + responseBodyString);

            // An empty or non-JSON body throws JSONException, which the general handler catches,
            // so the result stays null instead of an error reaching the caller.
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
