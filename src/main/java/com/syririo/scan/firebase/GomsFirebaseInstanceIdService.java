package com.syririo.scan.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syririo.scan.R;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Keeps the server and the stored "PUSH_TOKEN" preference in step with the current FCM
 * registration token.
 */
public class GomsFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = GomsFirebaseInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        GomsLog.d(TAG, "onTokenRefresh()");
        String token = FirebaseInstanceId.getInstance().getToken();

        if (StringUtil.isNotNull(token)) {
            SessionController sController = new SessionController(this);
            // The comparison ignores case. An unchanged token skips both the upload and the save.
            if(!token.equalsIgnoreCase(sController.getString("PUSH_TOKEN"))){
                // With no user index stored, the token is only saved locally and is not sent.
                // Otherwise it is saved once the server has stored it, so a failed upload is
                // retried by the next start or refresh.
                if(StringUtil.isNotNull(sController.getUserIdx())) {
                    sendRegistrationToServer(token, sController.getUserIdx());
                } else {
                    sController.savePref("PUSH_TOKEN", token);
                }
            }
        }
    }

    private void sendRegistrationToServer(final String token, final String mbIdx) {
        GomsLog.d(TAG, "sendRegistrationToServer()");
        GomsLog.d(TAG, "sendRegistrationToServer() token : " + token);
        GomsLog.d(TAG, "sendRegistrationToServer() mbIdx : " + mbIdx);

        // The request runs on its own thread so network I/O stays off the caller. The token is
        // saved only on a "200" result; any exception is dropped.
        new Thread(){
            @Override
            public void run() {
                String url = GomsFirebaseInstanceIdService.this.getString(R.string.request_gcm_register);
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("requestType","gcm")
                        .add("gcm_id", token)
                        .add("mb_idx", mbIdx)
                        .build();
                Request resquest = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                try (Response response = client.newCall(resquest).execute()) {
                    if ("200".equals(new JSONObject(response.body().string()).optString("res_result"))) {
                        new SessionController(GomsFirebaseInstanceIdService.this).savePref("PUSH_TOKEN", token);
                    }
                }catch (Exception e){
                }
            }
        }.start();
    }
}
