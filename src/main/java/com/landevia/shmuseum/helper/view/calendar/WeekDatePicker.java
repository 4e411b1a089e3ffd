/*
 * A custom View that draws seven day cells starting at weekStart and turns touches into date
 * changes through a GestureDetector. selected and weekStart are the shared state. A tap changes
 * selected and reports it to OnDateSelected. Flings and selectDay move weekStart through showWeek,
 * which calls OnWeekChanged only when the week actually differs. Every change calls invalidate, so
 * onDraw repaints from the two dates. The height is 56dp unless the parent's measure spec limits
 * it.
 */
package com.landevia.shmuseum.helper.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.landevia.shmuseum.R;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

import java.util.Locale;

/**
 * One week, Monday to Sunday, as seven cells (weekday above the day of the month). A tap selects a
 * day; a horizontal fling shows the next or the previous week.
 */
public class WeekDatePicker extends View {

    public interface OnDateSelected {
        void onDateSelected(LocalDate localDate);
    }

    public interface OnWeekChanged {
        /**
         * Receives the Monday of the newly shown week.
         */
        void onItemSelected(LocalDate localDate);
    }

    private OnDateSelected onDateSelected;
    private OnWeekChanged onWeekChanged;
    private LocalDate selected = LocalDate.now();
    /**
     * This is always a Monday. with(DayOfWeek.MONDAY) stays within the ISO week, so a Sunday maps
     * to the Monday six days before it.
     */
    private LocalDate weekStart = selected.with(DayOfWeek.MONDAY);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public WeekDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector's onTouchEvent return true, so the
                // view keeps getting the rest of the gesture and taps and flings can fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The x position picks a cell: on a 700 px view, a tap at x = 250 gives 250 * 7 /
                // 700 = 2, the Wednesday. The clamp keeps a tap at the very edge within 0..6.
                int index = (int) (e.getX() * 7 / getWidth());
                selected = weekStart.plusDays(Math.max(0, Math.min(6, index)));
                invalidate();
                if (onDateSelected != null)
                    onDateSelected.onDateSelected(selected);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are ignored.
                if (Math.abs(velocityX) < Math.abs(velocityY))
                    return false;
                // A leftward fling, with negative velocity, shows the next week and a rightward
                // one the previous week. The selected day does not change.
                showWeek(weekStart.plusWeeks(velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setOnDateSelectedListener(OnDateSelected listener) {
        onDateSelected = listener;
    }

    public void setOnWeekChangedListener(OnWeekChanged listener) {
        onWeekChanged = listener;
    }

    /**
     * The month of the week on show (the month its Thursday is in).
     */
    public int getSelectedMonth() {
        // Using the Thursday assigns a week that spans two months to the month holding four or
        // more of its days.
        return weekStart.plusDays(3).getMonthValue();
    }

    /**
     * Marks the day and shows its week, without telling the date listener.
     */
    public void selectDay(LocalDate date) {
        selected = date;
        showWeek(date.with(DayOfWeek.MONDAY));
    }

    private void showWeek(LocalDate start) {
        // Comparing before assigning means that showing the same week again, for example selectDay
        // on another day of it, only redraws without a listener call.
        boolean changed = !start.equals(weekStart);
        weekStart = start;
        invalidate();
        if (changed && onWeekChanged != null)
            onWeekChanged.onItemSelected(weekStart);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 56dp, for example 112 px at density 2. resolveSize takes the parent's size
        // when it is EXACTLY, and the smaller of the two when it is AT_MOST.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f, h = getHeight();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 7; i++) {
            LocalDate day = weekStart.plusDays(i);
            float x = cell * i + cell / 2;
            // Weekday names use the default locale, at a fifth of the height, with the baseline at
            // 30% of it.
            textPaint.setTextSize(h / 5);
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorLightDark));
            canvas.drawText(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()), x, h * 0.3f, textPaint);
            // The selected day gets an accent circle behind its number, centred at 66% of the
            // height, with a radius of 26% of the smaller of cell width and height.
            if (day.equals(selected))
                canvas.drawCircle(x, h * 0.66f, Math.min(cell, h) * 0.26f, circlePaint);
            textPaint.setTextSize(h / 4);
            // Today's number is drawn bold.
            textPaint.setFakeBoldText(day.equals(today));
            // The selected day's number is white so it shows on the circle; other days are dark.
            textPaint.setColor(ContextCompat.getColor(getContext(), day.equals(selected) ? R.color.colorWhite : R.color.colorDark));
            canvas.drawText(String.valueOf(day.getDayOfMonth()), x, h * 0.66f + h / 11, textPaint);
            // The paint is shared by every cell, so bold is reset before the next weekday name is
            // drawn.
            textPaint.setFakeBoldText(false);
        }
    }
}
