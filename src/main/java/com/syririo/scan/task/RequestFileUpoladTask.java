/*
 * Uploads one file plus one text field as a multipart form POST while a non-cancelable dialog
 * shows the percentage sent, then returns the reply as a JSON object or null. onPreExecute opens
 * the dialog and builds the client; the counting body's listener in doInBackground publishes
 * progress; onProgressUpdate moves the dialog's bar on the UI thread; and onPostExecute closes the
 * dialog. The context is held weakly and read again in onPreExecute and onProgressUpdate.
 */
package com.syririo.scan.task;

import android.content.Context;
import android.os.AsyncTask;

import com.syririo.scan.R;
import com.syririo.scan.custom.CountingRequestBody;
import com.syririo.scan.dialog.UploadProcessingDialog;
import com.syririo.scan.util.GomsLog;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestFileUpoladTask extends AsyncTask<String, Integer, JSONObject> {

    private final String TAG = RequestFileUpoladTask.class.getSimpleName();
    private JSONObject jObject;
    private OkHttpClient okClient;
    private WeakReference<Context> mContext;
    private UploadProcessingDialog mUploadProcessingDialog;

    public RequestFileUpoladTask(WeakReference<Context> context) {
        mContext = context;
    }


    @Override
    protected void onPreExecute() {
        mUploadProcessingDialog = new UploadProcessingDialog(mContext.get());
        mUploadProcessingDialog.setHeaderTitle(mContext.get().getString(R.string.dialog_upload_processing));
        mUploadProcessingDialog.setCancelable(false);
        mUploadProcessingDialog.show();

        okClient = new OkHttpClient();
    }


    @Override
    protected JSONObject doInBackground(String... params) {
        // Expects five params: URL, text field name, text value, file field name and file path;
        // the file is opened only when the body is written, so a missing file fails inside execute
        // and is caught.
        String url = params[0];
        String paramName = params[1];
        String paramValue = params[2];
        String fileParamName = params[3];
        String filePath = params[4];
        File file = new File(filePath);

        try {

            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            multipartBodyBuilder.addFormDataPart(paramName, paramValue);
            multipartBodyBuilder.addFormDataPart(fileParamName, file.getName(), RequestBody.create(MultipartBody.FORM, file));

            MultipartBody multipartBody = multipartBodyBuilder.build();

            CountingRequestBody countingRequestBody = new CountingRequestBody(multipartBody,
                    new CountingRequestBody.Listener() {
                        @Override
                        public void onRequestProgress(long bytesWritten, long contentLength) {
                            // The percentage of the whole multipart body sent, e.g. 512 of 2048
                            // bytes gives 25.0, published as 25; the int cast truncates, so 99.9
                            // shows as 99, and a negative ratio is not published.
                            float progress = bytesWritten * 100.0F / contentLength;
                            if (progress >= 0) {
                                publishProgress((int) progress);

                                GomsLog.d(TAG, "this : " + progress);
                            }
                        }
                    });


            Request request = new Request.Builder().url(url).post(countingRequestBody).build();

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
    protected void onProgressUpdate(Integer... progress) {
        mUploadProcessingDialog.setProgressBarItem(progress[0]);
        // Only an exact 100, with all bytes written, switches the title to the server-apply text,
        // since the server still has to answer.
        if (progress[0] == 100) {
            mUploadProcessingDialog.setHeaderTitle(mContext.get().getString(R.string.dialog_write_server_apply));
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // IllegalArgumentException is swallowed because dismissing a dialog whose window is no
        // longer attached throws it; the result is still handed on afterwards.
        try {
            if (mUploadProcessingDialog != null && mUploadProcessingDialog.isShowing()) {
                mUploadProcessingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) { }
        super.onPostExecute(result);
    }
}
