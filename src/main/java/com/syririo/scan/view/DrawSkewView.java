/*
 * Shows four draggable corner handles for marking a skewed quadrilateral and shades everything
 * outside it. The constructor that takes a point list builds the paints and both sets of balls.
 * onDraw draws the handle bitmaps from colorballs, strokes a blue outline through their centres in
 * the order 0, 1, 3, 2, and fills the rest of the view with translucent black. Touch handling
 * keeps the chosen handle in iCurrBall from ACTION_DOWN until ACTION_UP and moves one of the four
 * named ball fields on each ACTION_MOVE. Callers read positions back through getBallList,
 * getRectStartPoint and getRectLastPoint.
 */
package com.syririo.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syririo.scan.R;
import com.syririo.scan.util.GomsLog;

import java.util.ArrayList;

public class DrawSkewView extends View {
    private static final String TAG = "DrawSkewView";

    private Context mContext;
    /**
     * Balls that onDraw draws and that getRectStartPoint and getRectLastPoint read; each index
     * matches the point's position in the constructor's list.
     */
    private ArrayList<SkewColorBall> colorballs;

    /**
     * Named handles that onTouchEvent hit-tests and moves and that getBallList returns; they are
     * built from the same four input points as colorballs but are separate objects.
     */
    private SkewColorBall mSkewColorBallLT;
    private SkewColorBall mSkewColorBallRT;
    private SkewColorBall mSkewColorBallLB;
    private SkewColorBall mSkewColorBallRB;

    private Paint bgPaint;
    private Paint rectPaint;
    private Paint bluePaint;
    private Path mPath;

    private Canvas canvas;

    RectF mCurrRectF;

    /**
     * Pixels subtracted from the x and y of each input point in init, and the value getMargin
     * reports.
     */
    int margin = 18;
    int x3Range = 72;
    int x1Range = -20;
    int mMaxX = 0;
    int mMaxY = 0;

    int groupId = 2;
    private int ballID = 0;

    Point startMovePoint;

    Point point1;
    Point point2;
    Point point3;
    Point point4;

    Point pointLeft;
    Point pointTop;
    Point pointRight;
    Point pointBottm;

    /**
     * Handle being dragged: 0 for none, and 1 to 4 for LT, RT, LB and RB. It is set on ACTION_DOWN
     * and cleared on ACTION_UP.
     */
    int iCurrBall = 0;

    public DrawSkewView(Context context) {
        super(context);

        mContext = context;
    }

    public DrawSkewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DrawSkewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Only this constructor calls init, so it is the only one that sets up the paints and balls
     * that onDraw and onTouchEvent use; points must hold at least four entries.
     */
    public DrawSkewView(Context context, ArrayList<Point> points) {
        super(context);
        init(context, points);
        mContext = context;
    }

    private void init(Context context, ArrayList<Point> points) {
        bgPaint = new Paint();
        rectPaint = new Paint();
        bluePaint = new Paint();
        mPath = new Path();

        setFocusable(true);

        canvas = new Canvas();

        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setColor(Color.parseColor("#88000000"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setStrokeWidth(5);
        bgPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // An alpha of 140 out of 255 gives black at about 55 percent opacity for the shaded area.
        bgPaint.setAlpha(140);

        setWillNotDraw(false);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        bluePaint.setColor(getResources().getColor(R.color.blue));
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setStrokeJoin(Paint.Join.ROUND);
        bluePaint.setStrokeWidth(10);

        colorballs = new ArrayList<>();
        // Each named handle takes the point at a fixed index, 0 to 3, in LT, RT, LB, RB order,
        // which matches the 0, 1, 3, 2 outline order in onDraw.
        mSkewColorBallLT = new SkewColorBall(context, R.drawable.gray_circle_green_24dp, points.get(0), 0);
        mSkewColorBallRT = new SkewColorBall(context, R.drawable.gray_circle_green_24dp, points.get(1), 1);
        mSkewColorBallLB = new SkewColorBall(context, R.drawable.gray_circle_green_24dp, points.get(2), 2);
        mSkewColorBallRB = new SkewColorBall(context, R.drawable.gray_circle_green_24dp, points.get(3), 3);


        int ballId = 0;
        // Points beyond the fourth still get a ball in colorballs but no pointN field, because the
        // switch only handles ids 0 to 3.
        for (Point point : points) {
            colorballs.add(ballId, new SkewColorBall(context, R.drawable.gray_circle_green_24dp, point, ballId));

            switch(ballId) {
                case 0:
                    point1 = point;
                    // This shifts the caller's own Point object after both ball sets were built
                    // from it; for example, an input of (100, 100) becomes (82, 82).
                    point1.x -= margin;
                    point1.y -= margin;
                    break;

                case 1:
                    point2 = point;
                    point2.x -= margin;
                    point2.y -= margin;
                    break;

                case 2:
                    point3 = point;
                    point3.x -= margin;
                    point3.y -= margin;
                    break;

                case 3:
                    point4 = point;
                    point4.x -= margin;
                    point4.y -= margin;
                    break;
            }


            ballId++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paintBall = new Paint();
        for (SkewColorBall ball : colorballs) {
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paintBall);
        }

        mPath.reset();

        // 볼 중심을 잇는 외곽선을 그리고, 그 바깥 영역을 어둡게 채움
        canvas.drawLine(colorballs.get(0).getCenterX(), colorballs.get(0).getCenterY(),
                colorballs.get(1).getCenterX(), colorballs.get(1).getCenterY(), bluePaint);
        canvas.drawLine(colorballs.get(1).getCenterX(), colorballs.get(1).getCenterY(),
                colorballs.get(3).getCenterX(), colorballs.get(3).getCenterY(), bluePaint);
        canvas.drawLine(colorballs.get(3).getCenterX(), colorballs.get(3).getCenterY(),
                colorballs.get(2).getCenterX(), colorballs.get(2).getCenterY(), bluePaint);
        canvas.drawLine(colorballs.get(2).getCenterX(), colorballs.get(2).getCenterY(),
                colorballs.get(0).getCenterX(), colorballs.get(0).getCenterY(), bluePaint);

        // The path follows the same 0, 1, 3, 2 order as the lines, so for corners placed as LT,
        // RT, LB, RB it walks the perimeter instead of crossing into a bow-tie.
        mPath.moveTo(colorballs.get(0).getCenterX(), colorballs.get(0).getCenterY());
        mPath.lineTo(colorballs.get(0).getCenterX(), colorballs.get(0).getCenterY());
        mPath.lineTo(colorballs.get(1).getCenterX(), colorballs.get(1).getCenterY());
        mPath.lineTo(colorballs.get(3).getCenterX(), colorballs.get(3).getCenterY());
        mPath.lineTo(colorballs.get(2).getCenterX(), colorballs.get(2).getCenterY());
        mPath.close();

        // DIFFERENCE removes the quadrilateral from the clip, so the full-view rectangle drawn
        // next darkens only what lies outside it; the clip must be set before drawRect.
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
    }


    /**
     * Builds a filter that scales red, green and blue to half and leaves alpha unchanged.
     */
    private ColorFilter createDimFilter() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        cm.setScale(0.5f, 0.5f, 0.5f, 1);
        return new ColorMatrixColorFilter(cm);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = 0;
        int y = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                // The four tests run in order and each match overwrites the last, so a touch
                // within 50 pixels of two handles picks the later one, for example RT (2) over LT
                // (1). A touch that hits no handle leaves iCurrBall as it was.
                if (isInButtonRange(event, mSkewColorBallLT, 50)) {
                    iCurrBall = 1;
                }
                if (isInButtonRange(event, mSkewColorBallRT, 50)) {
                    iCurrBall = 2;
                }
                if (isInButtonRange(event, mSkewColorBallLB, 50)) {
                    iCurrBall = 3;
                }
                if (isInButtonRange(event, mSkewColorBallRB, 50)) {
                    iCurrBall = 4;
                }

                GomsLog.d(TAG, "iCurrBall : " + iCurrBall);
                break;

            case MotionEvent.ACTION_MOVE :
                // Coordinates are truncated to int, and the finger position is written straight
                // into the ball's x and y with no clamping.
                x = (int) event.getX();
                y = (int) event.getY();
                switch (iCurrBall) {
                    case 1:
                        mSkewColorBallLT.setX(x);
                        mSkewColorBallLT.setY(y);
                        break;

                    case 2:
                        mSkewColorBallRT.setX(x);
                        mSkewColorBallRT.setY(y);
                        break;

                    case 3:
                        mSkewColorBallLB.setX(x);
                        mSkewColorBallLB.setY(y);
                        break;

                    case 4:
                        mSkewColorBallRB.setX(x);
                        mSkewColorBallRB.setY(y);
                        break;
                }

                break;

            case MotionEvent.ACTION_UP :
                iCurrBall = 0;
                break;
        }

        // Redraws after every event and returns true so the view keeps receiving the MOVE and UP
        // events of the gesture.
        invalidate();
        return true;
    }

    /**
     * Square hit box with inclusive bounds around the ball centre, using the first pointer: a
     * centre of (100, 200) with padding 50 accepts x from 50 to 150 and y from 150 to 250.
     */
    private boolean isInButtonRange(MotionEvent event, SkewColorBall ball, int padding) {
        int x = ball.getCenterX();
        int y = ball.getCenterY();

        if (event.getX(0) >= x - padding && event.getX(0) <= x + padding) {
            // y 확인
            if (event.getY(0) >= y - padding && event.getY(0) <= y + padding) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Point getRectStartPoint() {
        // Centre of colorballs entry 0, taken as its top-left plus half its size; for example, x
        // 82 with width 48 gives 106.
        int x = colorballs.get(0).getX() + (colorballs.get(0).getWidthOfBall() / 2);
        int y = colorballs.get(0).getY() + (colorballs.get(0).getHeightOfBall() / 2);
        return new Point(x, y);
    }

    public Point getRectLastPoint() {
        // Same centre calculation, applied to colorballs entry 2.
        int x = colorballs.get(2).getX() + (colorballs.get(2).getWidthOfBall() / 2);
        int y = colorballs.get(2).getY() + (colorballs.get(2).getHeightOfBall() / 2);
        return new Point(x, y);
    }

    /**
     * Stores the bounds in mMaxX and mMaxY.
     */
    public void setMaxXY(int maxX, int maxY) {
        mMaxX = maxX;
        mMaxY = maxY;
    }

    public int getMargin() {
        return margin;
    }

    /**
     * Returns a new list in LT, RT, LB, RB order that holds the same ball objects onTouchEvent
     * moves, so callers see dragged positions; adding to or removing from the list does not change
     * the view.
     */
    public ArrayList<SkewColorBall> getBallList() {
        ArrayList<SkewColorBall> balls = new ArrayList<>();
        balls.add(mSkewColorBallLT);
        balls.add(mSkewColorBallRT);
        balls.add(mSkewColorBallLB);
        balls.add(mSkewColorBallRB);

        return balls;
    }


}
