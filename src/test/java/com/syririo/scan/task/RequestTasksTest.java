/*
 * Runs the app's request tasks against the test server and checks the decoded replies and what the
 * server stored. Each form task takes the URL first and then name and value pairs, and get with a
 * timeout waits for its background result. The signup task takes positional values, and the stored
 * member shows which position fills which field. The upload test also follows the progress dialog
 * that the task opens and later closes.
 */
package com.syririo.scan.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syririo.scan.AppConstant;
import com.syririo.scan.PhoneTestCase;
import com.syririo.scan.R;
import com.syririo.scan.dialog.UploadProcessingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ScanServer;

public class RequestTasksTest extends PhoneTestCase {
    /**
     * Every reply carries res_result as a string code, such as 200 or 401.
     */
    private static String result(JSONObject reply) throws Exception {
        return reply.getString("res_result");
    }

    @Test
    public void formTasksSendTheirPairsInOrderAndAnswerTheReplyOrNull() throws Exception {
        // execute runs the request in the background; get waits up to 15 seconds and fails the
        // test on a timeout instead of hanging.
        JSONObject classes = new RequestBasicOneParamTask().execute(ScanServer.url("/academy/class_all"), "acaIdx", "1").get(15, TimeUnit.SECONDS);
        assertTrue(classes.getJSONArray("Academy_class_all_list").length() > 0);
        JSONObject login = new RequestBasicTwoParamTask().execute(ScanServer.url("/member/login"), "mbEmail", "demo@example.com", "mbPwd", "demo1234").get(15, TimeUnit.SECONDS);
        assertEquals("200", result(login));
        // A wrong current password gets 401 in the reply instead of a thrown error.
        JSONObject pwd = new RequestBasicThreeParamTask().execute(ScanServer.url("/member/pwd_modify"), "mbIdx", "1", "mbPwd", "wrong", "mbPwdRe", "x").get(15, TimeUnit.SECONDS);
        assertEquals("401", result(pwd));
        assertEquals("200", result(new RequestBasicUrlTask().execute(ScanServer.url("/main/ad")).get(15, TimeUnit.SECONDS)));
        // A reply that is no JSON object gives null.
        assertNull(new RequestBasicUrlTask().execute(ScanServer.url("/guide/video")).get(15, TimeUnit.SECONDS));

        // nanoTime makes the email new on each run, so a repeated signup does not meet an existing
        // member.
        String email = "tasks" + System.nanoTime() + "@example.com";
        JSONObject signup = new RequestSignupTask().execute(ScanServer.url("/member/insert"), email, "pw1234", "Kim", "kim", "M",
                "2005-03-01", "01012345678", "Pixel", "35", "1.0", "device", email, "Kim", "2").get(15, TimeUnit.SECONDS);
        // The server's member map is keyed by the index that the signup reply returns.
        Map<String, String> member = server.members().get(signup.getJSONArray("Member_insert").getJSONObject(0).getString("res_mb_idx"));
        assertEquals("2005-03-01", member.get("mbBirth"));
        assertEquals("01012345678", member.get("mbPhone"));
        // The last positional argument ends up as the member's academy index.
        assertEquals("2", member.get("mbAcaIdx"));
    }

    @Test
    public void fileUploadShowsItsProgressAndHandsBackTheServersReply() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // 20000 zero bytes are enough to move the progress bars and can be compared by length on
        // the server.
        File photo = new File(AppConstant.FULL_SAVE_TEMP_FOLD_NAME, "upload.jpg");
        Files.write(photo.toPath(), new byte[20000]);

        // The task holds the activity only weakly and uses it to show its dialog.
        RequestFileUpoladTask task = new RequestFileUpoladTask(new WeakReference<Context>(activity));
        task.execute(ScanServer.url("/scan/file_send"), "mbIdx", "1", "scanFile", photo.getPath());
        // The dialog is already showing right after execute, before any reply.
        UploadProcessingDialog dialog = (UploadProcessingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        JSONObject reply = task.get(15, TimeUnit.SECONDS);
        // Runs the task's main-thread completion work, which updates and then closes the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("200", result(reply));
        // The last upload held by the server carries all 20000 bytes in its scanFile part.
        assertEquals(20000, server.uploadBytes(server.uploads().size() - 1, "scanFile").length);
        // After completion the item bar is full, the title shows the apply text, and the dialog is
        // closed.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_file_send_item)).getProgress());
        assertEquals(activity.getString(R.string.dialog_write_server_apply), ((TextView) dialog.findViewById(R.id.tv_dialog_image_processing_title)).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
