/*
 * Builds and posts one notification from each FCM data payload, but only when the push setting is
 * on. sendNotification reads the payload keys into the fields and decodes the text ones. It then
 * picks sound, vibration or lights from the user's settings and posts a Glide bitmap load for the
 * photo to the main looper. Both Glide callbacks post under id 0, so each push replaces the one
 * shown before it, with the photo as a big picture when it loaded. On API 26 and later the
 * notification shows only if the channel from GomsNotificationManager already exists.
 */
package com.syririo.scan.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syririo.scan.GlideApp;
import com.syririo.scan.MainActivity;
import com.syririo.scan.R;
import com.syririo.scan.controller.SessionController;
import com.syririo.scan.util.GomsLog;
import com.syririo.scan.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Turns each FCM data payload into one notification. The fields are instance state; the posted
 * image-loading callback reads its own copy of the photo.
 */
public class GomsFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = GomsFirebaseMessagingService.class.getSimpleName();
    /**
     * Every push overwrites each field from its payload key, and a field becomes null when its key
     * is absent, so no value carries over from an earlier message.
     */
    String mPushTitle = null, mPushSummary = null, mPushMsg = null,
            mPushPhoto = null,mPushSenderMbNum = null,mPushSenderMbProfilePath = null,
            mPushReturnUrl = null, mPushWisePopupBg = null, mPushCardIdx = null, mPushWiseSayingIdx = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is used. A message with no data keys leaves every field null, yet with
        // push on a notification builder is still made for it.
        sendNotification(remoteMessage.getData());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param datas FCM message body received.
     */
    private void sendNotification(final Map<String, String> datas) {
        SessionController mSController = new SessionController(getApplicationContext());
        // With push turned off nothing else happens: no wake lock, no decoding and no
        // notification.
        if(!mSController.isPush()) {
            return;
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running but not the screen. acquire(3000) ends the
        // lock by itself after 3000 ms, which is why no release call follows.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "comlearnaboutTAG");
        wl.acquire(3000);

        String pushCategory = datas.get("pushCategory");
        String pushType = datas.get("pushType");

        mPushTitle = datas.get("pushTitle");
        mPushSummary = datas.get("pushSummary");
        mPushMsg = datas.get("pushMsg");                    //상세메세지
        mPushPhoto = datas.get("pushPhoto");
        mPushSenderMbNum = datas.get("pushSenderMbNum");
        mPushSenderMbProfilePath = datas.get("pushSenderMbProfilePath");
        mPushReturnUrl = datas.get("pushReturnUrl");
        mPushWisePopupBg = datas.get("pushWisePopupBg");
        mPushCardIdx = datas.get("pushCardIdx");
        mPushWiseSayingIdx = datas.get("pushWiseSayingIdx");

        // Title, summary and message arrive URL-encoded in EUC-KR and are decoded in that order. A
        // missing field stays null and does not keep the others from being decoded.
        try {
            mPushTitle = mPushTitle == null ? null : URLDecoder.decode(mPushTitle, "EUC-KR");
            mPushSummary = mPushSummary == null ? null : URLDecoder.decode(mPushSummary, "EUC-KR");
            mPushMsg = mPushMsg == null ? null : URLDecoder.decode(mPushMsg, "EUC-KR");
        } catch (UnsupportedEncodingException e) {
            // If EUC-KR is not supported, the stack trace is printed and the fields not yet
            // decoded keep their encoded text; when the first call throws, all three stay encoded.
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }

        GomsLog.d(TAG, "mPushMsg : " + mPushMsg);
        GomsLog.d(TAG, "pushPhoto : " + mPushPhoto);
        GomsLog.d(TAG, "mPushSenderMbNum : " + mPushSenderMbNum);
        GomsLog.d(TAG, "mPushSenderMbProfilePath : "+mPushSenderMbProfilePath);
        GomsLog.d(TAG, "mPushCardIdx : " + mPushCardIdx);
        GomsLog.d(TAG, "mPushWiseSayingIdx : " + mPushWiseSayingIdx);

        // With CLEAR_TOP, a MainActivity already in the task comes to the front and the activities
        // above it are closed, so no second copy is stacked on them.
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Every push uses the same
        // request code 0 and the same Intent.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);


        // NOTIFICATION
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder is final so that the Glide callbacks, which run later on the main thread,
        // can finish and post it.
        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, GomsNotificationManager.CHANNEL_ID);
        nBuilder.setSmallIcon(R.drawable.ic_echelon_learning_logo_white_120);
        nBuilder.setContentTitle(mPushTitle);
        nBuilder.setContentText(mPushMsg);
        nBuilder.setAutoCancel(true);

        // The four branches cover every sound and vibrate combination. For example, sound on and
        // vibrate off takes the third branch: the default sound with the ringtone URI and no
        // vibration. With both off, only the lights are used, white, blinking 1500 ms on and 1500
        // ms off.
        if(!mSController.isPushSound() && !mSController.isPushVibrate()){
            nBuilder.setDefaults( Notification.DEFAULT_LIGHTS );
            nBuilder.setLights(Color.WHITE,1500,1500);
        }else if(mSController.isPushSound() && mSController.isPushVibrate()){
            nBuilder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE );
            nBuilder.setSound(defaultSoundUri);
            // Vibration pattern: wait 1000 ms, then vibrate for 1000 ms.
            nBuilder.setVibrate(new long[] { 1000L, 1000L });
        }else if(mSController.isPushSound() && !mSController.isPushVibrate()){
            nBuilder.setDefaults( Notification.DEFAULT_SOUND);
            nBuilder.setSound(defaultSoundUri);
        }else if(!mSController.isPushSound() && mSController.isPushVibrate()){
            nBuilder.setDefaults( Notification.DEFAULT_VIBRATE);
            nBuilder.setVibrate(new long[] { 1000L, 1000L });
        }
        nBuilder.setContentIntent(contentIntent);
        // On API 26 and later, the channel's importance decides how the notification is shown, not
        // this priority.
        nBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(mPushTitle);
        style.setSummaryText(StringUtil.textToHtml(mPushMsg));

        // The Glide request is started on the main looper. The notification is posted only from
        // the load callbacks, so nothing appears until the image load finishes or fails. The photo
        // is taken now, as a later push overwrites the field before the runnable runs.
        final String pushPhoto = mPushPhoto;
        Handler imageThreadHandler = new Handler(this.getMainLooper());
        imageThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                GlideApp.with(getApplicationContext())
                        .asBitmap()
                        .load(pushPhoto)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                GomsLog.d(TAG, "onLoadFailed");
                                // On failure the notification is still posted. Its big-picture
                                // style then carries only the title and the summary text.
                                nBuilder.setStyle(style);
                                nBuilder.setContentIntent(contentIntent);
                                NotificationManager mNotifyMgr = (NotificationManager) GomsFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Every push uses id 0, so this notification replaces any earlier
                                // one from this service.
                                mNotifyMgr.notify(0, nBuilder.build());

                                // Returning false leaves Glide's own handling of the result in
                                // place; the listener does not consume it.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                GomsLog.d(TAG, "onResourceReady");
                                // The decoded bitmap, requested as ARGB_8888, becomes the expanded
                                // picture. The collapsed view keeps the title and the message.
                                style.bigPicture(bitmap);
                                nBuilder.setStyle(style);
                                nBuilder.setContentIntent(contentIntent);
                                NotificationManager mNotifyMgr = (NotificationManager) GomsFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotifyMgr.notify(0, nBuilder.build());

                                return false;
                            }
                        })
                        .submit();
             }
        });
    }
}
