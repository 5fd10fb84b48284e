/*
 * Reads identifiers, telephony details, network addresses and signing-certificate digests from an
 * Android device and returns them as strings, logging many values along the way. The constructor
 * stores an Activity in a static field that most telephony getters and the UUID, Android-ID and
 * Imei methods read, so a DeviceUtil must be constructed before those are called.
 * GetMyPhoneNumberOnly and getDeviceNetworkIP take their own Context or Activity, and the IP,
 * language and OS-version helpers need none. Telephony reads that throw SecurityException fall
 * back to preset defaults instead of failing.
 */
package com.syririo.scan.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Public, static and not final, so every log call in this class shares this tag and any code
     * can reassign it.
     */
    public static String TAG = "UUIDMakeActivity";
    /**
     * Static, so it is shared by all instances and the most recently constructed DeviceUtil
     * decides which Activity every method reading it uses; it stays null until the first
     * construction.
     */
    public static Activity mActivity;
    public DeviceUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Packs three string hashes into a 128-bit UUID: the Android ID's hash, sign-extended, fills
     * the high 64 bits, while the device-id hash and the SIM-serial hash fill the upper and lower
     * halves of the low 64 bits.
     */
    public String GetDevicesUUID(){
        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // These defaults survive only when the telephony calls throw, giving hashes of 48 for "0"
        // and 0 for "".
        String myIm = "0";      //device id
        String subsc = "";      // Subscription number
        try {
            // Concatenating with "" turns a null result into the four-character string "null", so
            // later hashCode calls never see null.
            myIm = "" + tm.getDeviceId();
            subsc = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // no phone permission: keep the defaults
        }

        tmDevice = "" + myIm;
        tmSerial = "" + subsc;

        androidId = "" + android.provider.Settings.Secure.getString(mActivity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The mask stops sign extension: a serial hash of -1 would otherwise widen to all ones and
        // erase the device hash in the upper 32 bits, whereas masked it becomes
        // 0x00000000FFFFFFFF.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }

    /**
     * Returns "" only when permission is refused; if getDeviceId itself returns null, that null is
     * returned.
     */
    public static String GetDevicesImei(){
        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        String myIm = "";      //device id
        try {
            myIm = tm.getDeviceId();
        } catch (SecurityException e) {
        }

        return myIm ;
    }

    public static String  GetDevicesAndroidOSVersion(){
        final String osVersion = Build.VERSION.RELEASE;
        GomsLog.d(TAG, "osVersion : " + osVersion);

        return osVersion;
    }

    public static String  GetDevicesAndroidId(){
        final String androidId = android.provider.Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        GomsLog.d(TAG, "androidId : " + androidId);

        return androidId;
    }


    public String GetDevicesModel(){
        final String deviceModel = Build.MODEL;
        GomsLog.d(TAG, "deviceModel : " + deviceModel);

        return deviceModel;
    }

    public String GetDevicesSerialNumber(){
        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" only on SecurityException; a null serial from the manager passes through
        // unchanged.
        String tmSerial = "";      // Subscription number

        try {
            tmSerial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
        }

        GomsLog.d(TAG,"tmSerial : " +  tmSerial);

        return tmSerial;
    }

    public String GetDevicesPhoneNumber(){

        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String tmPhoneNumber = "";

        try {
            tmPhoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
        }

        // Hyphens go first so a formatted prefix still matches, e.g. "+82-10-1234-5678" becomes
        // "+821012345678" and then "01012345678"; a null number is returned as null.
        if (tmPhoneNumber != null) {
            tmPhoneNumber = tmPhoneNumber.replace("-", "");
            tmPhoneNumber = tmPhoneNumber.replace("+82", "0");

        }

        GomsLog.d(TAG,"tmPhoneNumber : " +  tmPhoneNumber);

        return tmPhoneNumber;
    }

    /**
     * Same normalisation as GetDevicesPhoneNumber, but it uses the given Context instead of the
     * static Activity and returns "" rather than null when no number is available.
     */
    public static String GetMyPhoneNumberOnly(Context context){

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmPhoneNumber = "";

        try {
            tmPhoneNumber = tm.getLine1Number();
        } catch (SecurityException e) {
        }

        if (tmPhoneNumber != null) {
            tmPhoneNumber = tmPhoneNumber.replace("-", "");
            tmPhoneNumber = tmPhoneNumber.replace("+82", "0");

            return tmPhoneNumber;
        }

        return "";
    }

    /**
     * Unlike the other telephony getters, these two calls are not wrapped in a SecurityException
     * handler.
     */
    public String GetDevicesNetworkOperator(){

        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmNetworkOperator = tm.getNetworkOperator();
        GomsLog.d(TAG,"tmNetworkOperator : " +  tmNetworkOperator);

        return tmNetworkOperator;
    }

    public String GetDevicesNetworkOperatorName(){

        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmNetworkOperatorName = tm.getNetworkOperatorName();
        GomsLog.d(TAG,"tmNetworkOperatorName : " +  tmNetworkOperatorName);

        return tmNetworkOperatorName;
    }

    public String GetDevicesSoftwareVersion(){

        final TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String tmSoftwareVersion = "";

        try {
            tmSoftwareVersion = tm.getDeviceSoftwareVersion();
        } catch (SecurityException e) {
        }

        GomsLog.d(TAG,"tmSoftwareVersion : " +  tmSoftwareVersion);

        return tmSoftwareVersion;
    }

    /**
     * Returns the first non-loopback address found by walking interfaces and their addresses in
     * enumeration order, which may be IPv4 or IPv6; null when none exists or enumeration throws.
     */
    public static String getDeviceIP() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            GomsLog.d(TAG,  ex.toString());
        }
        return null;
    }

    /**
     * Same search as getDeviceIP, but it neither logs the address nor routes the error through the
     * tag.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDeviceLanguage() {
        GomsLog.d(TAG,  "Locale.getDefault().getLanguage() : " + Locale.getDefault().getLanguage());
        return Locale.getDefault().getLanguage();
    }

    /**
     * Wi-Fi is checked first, so it wins when both links are up; the result maps "network" to "0"
     * for Wi-Fi or "1" for mobile, and "ip" to the address, or the method returns null when
     * neither is connected.
     */
    public static HashMap<String, String> getDeviceNetworkIP(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String deviceIP = null;
        String networkType = "";
        if (networkInfoWifi.isConnected()) {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wm.getConnectionInfo();
            // The integer holds the octets lowest byte first, so 0x0101A8C0 formats as
            // 192.168.1.1.
            int ipAddress = connectionInfo.getIpAddress();
            String ipString = String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            networkType = "0";
            deviceIP = ipString;
            HashMap<String, String> addressMap = new HashMap<String, String>();
            addressMap.put("network", networkType);
            addressMap.put("ip", deviceIP);
            return addressMap;
        } else if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
            // The mobile address comes from the interface scan, so the "ip" entry can be null.
            deviceIP = getDeviceIP();
            networkType = "1";
            HashMap<String, String> addressMap = new HashMap<String, String>();
            addressMap.put("network", networkType);
            addressMap.put("ip", deviceIP);
            return addressMap;
        }
        return null;
    }

    public static void getHashKey(Activity activity) {
        try {
            // Logs a Base64 SHA digest for each signing certificate of this package. Base64.DEFAULT
            // appends a line break. Lookup and digest failures are only printed.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.syririo.scan", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps each certificate's hash separate rather than
                // accumulating across the loop.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                GomsLog.d(TAG, "hash key : " + hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
