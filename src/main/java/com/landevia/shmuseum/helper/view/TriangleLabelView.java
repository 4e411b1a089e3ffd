package com.landevia.shmuseum.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner label: a coloured triangle in the top left corner of the view with two lines of text
 * along its edge, the primary one above the smaller secondary one.
 */
public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String primaryText = "";
    private String secondaryText = "";

    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trianglePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setTriangleBackgroundColor(int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    public void setPrimaryText(String text) {
        primaryText = text;
        invalidate();
    }

    public void setSecondaryText(String text) {
        secondaryText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, trianglePaint);

        // the text runs along the diagonal, turned by -45 degrees around the triangle's centre line
        canvas.save();
        canvas.rotate(-45, w / 2, h / 2);
        float centreY = h / 2 - (float) (Math.sqrt(w * w + h * h) / 4);
        textPaint.setTextSize(h / 6);
        canvas.drawText(primaryText, w / 2, centreY - h / 24, textPaint);
        textPaint.setTextSize(h / 8);
        canvas.drawText(secondaryText, w / 2, centreY + h / 8, textPaint);
        canvas.restore();
    }
}
