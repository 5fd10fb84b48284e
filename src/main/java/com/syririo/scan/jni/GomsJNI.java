/*
 * Exposes static native methods that each take two long handles, and the static block loads both
 * native libraries at class initialization, so they are loaded before any native call can run.
 */
package com.syririo.scan.jni;

import com.syririo.scan.model.BallPointBean;

import java.util.ArrayList;

public class GomsJNI {

    public static native void autoWB(long imageAddr, long resultAddr);
    public static native void scanNote(long imageAddr, long resultAddr, ArrayList<BallPointBean> list, int width, int height);
    public static native void findRectCornerNoteScan(long imageAddr, long resultAddr);
    public static native ArrayList findRectCorner(long imageAddr, long resultAddr);


    static {
        System.loadLibrary("native-lib");
        System.loadLibrary("opencv_java3");
    }
}
