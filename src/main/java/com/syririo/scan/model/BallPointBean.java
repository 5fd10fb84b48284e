package com.syririo.scan.model;

/**
 * One corner point in bitmap pixels, handed to the native scanNote. The native code reads the int
 * fields x and y directly, so their names and types must stay as they are.
 */
public class BallPointBean {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
