/*
 * Draws an animated ring indicator centred in the view: a fixed translucent white ring, plus
 * either a brightening ring that grows outward or a fading red ring that shrinks inward under a
 * centred loading label. setState picks the mode and onMeasure records the centre and radius. Each
 * onDraw renders one frame from the shared steps counter, calls updateValues to move
 * insideRedCircleSpace, then invalidates itself, so frames repeat for as long as the view is
 * drawn.
 */
package com.landevia.shmuseum.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.landevia.shmuseum.R;

public class ScanView extends View {

    private final static int SCAN_CIRCLE_BORDER_WIDTH = 20;
    private final static int OUTSIDER_CIRCLE_BORDER_WIDTH = 5;
    private final static int INSIDER_RED_CIRCLE_BORDER_WIDTH = 10;
    private final static int WHITE_CIRCLE_BORDER_WIDTH = 25;
    private final static int WHITE_CIRCLE_SWEP_ANGLE = 85;

    public final static int STATE_READY = 1;
    public final static int STATE_SCANING = 2;
    public final static int STATE_SUCCESS = 3;

    /**
     * Starts in scanning mode, so the growing ring animates before any setState call.
     */
    private int curState = STATE_SCANING;


    private int centerX;
    private int centerY;
    private int minLength;
    private int radius;

    Paint textPaint = new Paint();

    /**
     * Frame counter shared by both modes: scanning runs it 0..89 by 1, ready runs it by 2 and
     * resets at 100; switching modes keeps its current value.
     */
    int steps = 0;

    /**
     * Extra inset of the red ring in pixels; ready mode lowers it to 13, success mode raises it
     * past whiteCircleSpace + 10.
     */
    private int insideRedCircleSpace = 15;

    private int whiteStartAngle = 0;

    private int whiteCircleSpace = 40;

    private boolean is2Max = true;

    private Paint scanCirclePaint = new Paint();

    private Paint redCirclePaint = new Paint();

    private Paint whiteCirclePaint = new Paint();

    private RectF whiteCircleRect;

    /**
     * Multiplies sp by the display's scaled density and truncates, e.g. 14sp at density 2.0 gives
     * 28px.
     */
    public int convertSpToPixels(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths here are raw pixels, while the text size below is converted from sp.
        scanCirclePaint.setColor(Color.WHITE);
        scanCirclePaint.setAntiAlias(true);
        scanCirclePaint.setStyle(Paint.Style.STROKE);
        scanCirclePaint.setStrokeWidth(SCAN_CIRCLE_BORDER_WIDTH);

        redCirclePaint.setColor(Color.RED);
        // setAlpha must follow setColor, because setColor replaces alpha with the colour's own,
        // opaque for RED; 90 of 255 leaves it about a third opaque.
        redCirclePaint.setAlpha(90);
        redCirclePaint.setAntiAlias(true);
        redCirclePaint.setStyle(Paint.Style.STROKE);
        redCirclePaint.setStrokeWidth(INSIDER_RED_CIRCLE_BORDER_WIDTH);


        whiteCirclePaint.setColor(Color.WHITE);
        whiteCirclePaint.setAlpha(90);
        whiteCirclePaint.setAntiAlias(true);
        whiteCirclePaint.setStyle(Paint.Style.STROKE);
        whiteCirclePaint.setStrokeWidth(WHITE_CIRCLE_BORDER_WIDTH);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(convertSpToPixels(14f));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Radius is half the shorter side, e.g. 600x800 gives centre (300,400) and radius 300.
        centerX = width / 2;
        centerY = height / 2;
        minLength = Math.min(width, height);
        radius = minLength / 2;

    }

    /**
     * No range check: any other value matches no case in onDraw or updateValues, so frames draw
     * nothing but keep invalidating.
     */
    public void setState(int state) {
        curState = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        switch (curState) {
            case STATE_SCANING:
                drawWhiteCircle(canvas);
                // steps wraps at 90, so alpha stays at most 89 of 255 and the stroke is
                // 20*steps/100 in integer maths, e.g. steps 50 gives 10px, steps 4 gives 0.
                steps = (steps  + 1);
                if (steps >= 90) {
                    steps = 0;
                }
                scanCirclePaint.setAlpha(steps);
                scanCirclePaint.setStrokeWidth(SCAN_CIRCLE_BORDER_WIDTH * (steps) / 100);
                drawInsiderScanCircle(canvas);
                break;
            case STATE_READY:
                drawWhiteCircle(canvas);
                // Alpha is read before steps advances, so from steps 0 the ring is drawn at alpha
                // 100 with radius offset 2.
                redCirclePaint.setAlpha(100 - steps);
                steps  = (steps + 2);
                // An odd value left by scanning skips 100 exactly; the >= test still resets it,
                // e.g. 99 becomes 101 then 0.
                if (steps >= 100) {
                    steps = 0;
                }
                drawInsiderRedCircle(canvas);

                int xPos = (canvas.getWidth() / 2);
                // ascent is negative and descent positive, so subtracting their half-sum moves the
                // baseline down until the glyphs sit centred vertically.
                int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
                canvas.drawText(getContext().getString(R.string.loading), xPos, yPos, textPaint);
                break;
        }

        // Changes from updateValues show in the next frame, which invalidate requests straight
        // away.
        updateValues();
        invalidate();
    }

    private void updateValues() {
        switch (curState) {
            case STATE_SCANING:
                whiteStartAngle = 2;
                break;
            case STATE_READY:
                // From the initial 15 it drops once to 13 and stays; after success raised it to 51
                // it walks back 49, 47, ... 15, 13.
                if(insideRedCircleSpace >= 15) {
                    insideRedCircleSpace -= 2;
                }

                whiteStartAngle = 2;
                break;
            case STATE_SUCCESS:
                whiteStartAngle = 2;

                // Grows by 2 per frame while below 50: from 13 it goes 15, ... 49, 51 and stops;
                // nothing is drawn in success mode, so the wider inset first shows when ready mode
                // resumes.
                if(insideRedCircleSpace < whiteCircleSpace + 10){
                    insideRedCircleSpace += 2;
                }
                break;
        }
    }

    /**
     * 畫最內圈的掃描圈
     * @param canvas
     */
    private void drawInsiderScanCircle(Canvas canvas) {
        // With inset 40 and border 10 the radius runs from radius-150 at steps 0 to radius-61 at
        // steps 89, so the ring grows outward as it brightens.
        canvas.drawCircle(centerX, centerY, radius  - whiteCircleSpace - INSIDER_RED_CIRCLE_BORDER_WIDTH - (100 -steps), scanCirclePaint);
    }

    /**
     * 畫最內圈略透明的紅圈
     * @param canvas
     */
    private void drawInsiderRedCircle(Canvas canvas) {
        // With inset 13 this is radius-53-steps, e.g. radius-55 right after a reset to steps 2.
        canvas.drawCircle(centerX, centerY,  radius  - insideRedCircleSpace - whiteCircleSpace - steps, redCirclePaint);
    }

    /**
     * 畫最外圈的白圈
     * @param canvas
     */
    private void drawWhiteCircle(Canvas canvas) {
        canvas.drawCircle(centerX, centerY,  radius  - whiteCircleSpace, whiteCirclePaint);
    }
}
