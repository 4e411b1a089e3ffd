/*
 * Draws a circular scan overlay whose look depends on a state passed in through setState.
 * onMeasure works out the center and a radius that fits the smaller side. onDraw draws the rings
 * for the current state, advances the shared frame counter steps, adjusts spacing in updateValues,
 * and then invalidates itself, so the view redraws on every frame. The counter drives both the
 * alpha and the radius of the moving circle, and it is not reset when the state changes.
 */
package com.garvonor.arservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.garvonor.arservice.R;

public class ScanView extends View {
    /**
     * ready to scan
     */
    public static final int STATE_READY = 1;
    /**
     * scanning
     */
    public static final int STATE_SCANING = 2;
    /**
     * scan success
     */
    public static final int STATE_SUCCESS = 3;

    /**
     * Stroke widths are in pixels, because Paint.setStrokeWidth takes pixels; the scan ring's
     * width is rescaled from this value on each frame.
     */
    private static final int SCAN_CIRCLE_BORDER_WIDTH = 20;
    private static final int OUTSIDER_CIRCLE_BORDER_WIDTH = 5;
    private static final int INSIDER_RED_CIRCLE_BORDER_WIDTH = 10;
    private static final int WHITE_CIRCLE_BORDER_WIDTH = 25;
    private static final int WHITE_CIRCLE_SWEP_ANGLE = 85;

    private Paint scanCirclePaint;

    private Paint redCirclePaint;

    private Paint whiteCirclePaint;

    private int centerX;

    private int centerY;

    /**
     * length of width or height ,which is Minimum
     */
    private int minLength;

    private RectF whiteCircleRect;

    private int radius;

    /**
     * The view starts in the scanning animation until setState is called.
     */
    private int curState = STATE_SCANING;
    Paint textPaint = new Paint();
    /**
     * Frame counter shared by all states; READY moves it through 0..98 in steps of 2, and SCANNING
     * moves it through 0..89 in steps of 1.
     */
    int steps = 0;
    /**
     * Gap between the white ring and the red circle; updateValues shrinks or grows it, depending
     * on the state.
     */
    private int insideRedCircleSpace = 15;

    private int whiteStartAngle = 0;

    /**
     * Inset of the white ring from the outer radius; the other circles are placed relative to it.
     */
    private int whiteCircleSpace = 40;

    private boolean is2Max = true;

    /**
     * All paints are built once here and reused on every frame, which avoids allocating objects in
     * onDraw.
     */
    public ScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scanCirclePaint = new Paint();
        scanCirclePaint.setColor(Color.WHITE);
        scanCirclePaint.setAntiAlias(true);
        scanCirclePaint.setStyle(Paint.Style.STROKE);
        scanCirclePaint.setStrokeWidth(SCAN_CIRCLE_BORDER_WIDTH);

        redCirclePaint = new Paint();
        redCirclePaint.setColor(Color.RED);
        redCirclePaint.setAlpha(90);

        redCirclePaint.setAntiAlias(true);
        redCirclePaint.setStyle(Paint.Style.STROKE);
        redCirclePaint.setStrokeWidth(INSIDER_RED_CIRCLE_BORDER_WIDTH);

        whiteCirclePaint = new Paint();
        whiteCirclePaint.setColor(Color.WHITE);
        whiteCirclePaint.setAlpha(90);
        whiteCirclePaint.setAntiAlias(true);
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setStrokeWidth(WHITE_CIRCLE_BORDER_WIDTH);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.RED);
        // The 14sp text size is converted to pixels, so it follows the user's font scale.
        textPaint.setTextSize(convertSpToPixels(14));
    }
    public int convertSpToPixels(float sp)
    {
        // applyDimension returns a float, and the cast truncates it; for example, 14sp at a scaled
        // density of 3 gives 42px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        // super.onMeasure records the measured dimensions; the geometry below reads the spec sizes
        // directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        centerX = sizeW / 2;
        centerY = sizeH / 2;

        // Using the smaller side keeps the circle inside the view; for example, 1080x1920 gives
        // center (540,960) and radius 540.
        minLength = (sizeW > sizeH?sizeH:sizeW);

        radius = minLength / 2;
    }

    /**
     * No invalidate is needed here, because onDraw already schedules the next frame; steps carries
     * over into the new state.
     */
    public void setState(int state) {
        curState = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        switch (curState) {
            case STATE_READY:
                drawWhiteCircle(canvas);
                // Alpha fades from 100 down to 2 as steps climbs; steps also shrinks the red
                // circle's radius.
                redCirclePaint.setAlpha(100-steps);
                steps+=2;
                if(steps>=100){
                    steps = 0;
                }
                drawInsiderRedCircle(canvas);
                int xPos = (canvas.getWidth() / 2);
                // Shifting by half of (descent+ascent) centers the text vertically; ascent is
                // negative, so the baseline moves below the middle.
                int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
                canvas.drawText(getContext().getString(R.string.ar_loading), xPos, yPos, textPaint);
                break;

            case STATE_SCANING:
                drawWhiteCircle(canvas);
                steps++;
                if(steps>=90){
                    steps = 0;
                }
                // Alpha and stroke width both grow with steps; integer math gives 20*50/100 = 10px
                // at step 50 and 0 below step 5.
                scanCirclePaint.setAlpha(steps);
                scanCirclePaint.setStrokeWidth(SCAN_CIRCLE_BORDER_WIDTH*steps/100);
                drawInsiderScanCircle(canvas);
                break;
            case STATE_SUCCESS:
                // Nothing is drawn on success, but updateValues and invalidate still run every
                // frame.
                break;
        }
        updateValues();
        // Invalidating inside onDraw keeps the animation looping for as long as the view is drawn.
        invalidate();
    }

    /**
     * update view values <br>
     * such as start angle and circle spacing
     */
    private void updateValues() {
        switch (curState) {
            case STATE_READY:
                // The gap starts at 15, so this runs once, taking it to 13, where it stays.
                if (insideRedCircleSpace >= 15) {
                    insideRedCircleSpace-=2;
                }

                whiteStartAngle = 2;

                break;
            case STATE_SCANING:
                whiteStartAngle = 2;

                break;

            case STATE_SUCCESS:
                whiteStartAngle = 2;
                // From 13 the gap grows by 2 per frame until it first reaches at least 50; it
                // stops at 51.
                if (insideRedCircleSpace < whiteCircleSpace+10) {
                    insideRedCircleSpace+=2;
                }

                break;
        }
    }

    private void drawInsiderRedCircle(Canvas canvas) {
        // The radius shrinks as steps grows; for example, 540 - 13 - 40 - 50 = 437.
        canvas.drawCircle(centerX, centerY, radius - insideRedCircleSpace - whiteCircleSpace-steps, redCirclePaint);
    }
    private void drawInsiderScanCircle(Canvas canvas) {
        // The radius grows with steps; for example, 540 - 40 - 10 - 100 = 390 at step 0, and 479
        // at step 89.
        canvas.drawCircle(centerX, centerY, radius - whiteCircleSpace - 10-(100-steps), scanCirclePaint);
    }
    private void drawWhiteCircle(Canvas canvas) {

        // Fixed ring at radius - 40, which is 500 for a radius of 540.
        canvas.drawCircle(centerX, centerY, radius - whiteCircleSpace, whiteCirclePaint);
    }
}
