package com.syririo.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * A corner handle of DrawSkewView, drawn with its bitmap's top-left corner at the point.
 * The Point given to the constructor is kept, not copied: DrawSkewView shifts those Points after
 * making its balls, and its drawn balls and its dragged balls share them, so moving one moves the
 * other.
 */
public class SkewColorBall {
    private Bitmap bitmap;
    private Point point;

    /**
     * The drawable may be a bitmap, shape or vector; it is drawn at its intrinsic size, or at
     * 24 dp where it has none. id is the ball's index (LT 0, RT 1, LB 2, RB 3); nothing reads it
     * back.
     */
    public SkewColorBall(Context context, @DrawableRes int resourceId, Point point, int id) {
        this.point = point;

        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        int defaultSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidthOfBall() {
        return bitmap.getWidth();
    }

    public int getHeightOfBall() {
        return bitmap.getHeight();
    }

    public int getX() {
        return point.x;
    }

    public int getY() {
        return point.y;
    }

    public void setX(int x) {
        point.x = x;
    }

    public void setY(int y) {
        point.y = y;
    }

    /**
     * The x of the ball's centre: its position plus half the bitmap's width.
     */
    public int getCenterX() {
        return point.x + bitmap.getWidth() / 2;
    }

    /**
     * The y of the ball's centre: its position plus half the bitmap's height.
     */
    public int getCenterY() {
        return point.y + bitmap.getHeight() / 2;
    }
}
