/*
 * Draws a month grid for the month in which the view was built: one row of week initials, then one
 * row per calendar week, with square cells a seventh of the width wide. The constructor fixes
 * today's day, the day count and the weekday of the 1st, so the view does not follow a change of
 * month while it lives. The adapter, asked by zero-based day index, decides which days are filled,
 * and notifyDataSetChanged only redraws. A tap released on today's cell calls the listener.
 */
package chance.program.liumin.bigchance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import chance.program.liumin.bigchance.adapter.CalendarAdapter;
import chance.program.liumin.bigchance.util.DateUtil;

import java.util.Calendar;

/**
 * Calendar of the current month, a week per row from Sunday. Signed days are filled and today is
 * ringed; the adapter tells the type of each day.
 */
public class SignView extends View {

    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};
    private CalendarAdapter adapter;
    private OnTodayClickListener onTodayClickListener;
    private int dayOfMonthToday;
    private int monthDays;
    private int firstDayOffset;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar calendar = Calendar.getInstance();
        dayOfMonthToday = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, with January as 0, and is handed on as it is.
        monthDays = DateUtil.getMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Number of empty cells before the 1st, from 0 for Sunday to 6 for Saturday. A month
        // starting on a Wednesday gives DAY_OF_WEEK 4 − 1 = 3.
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnTodayClickListener(OnTodayClickListener onTodayClickListener) {
        this.onTodayClickListener = onTodayClickListener;
    }

    public int getDayOfMonthToday() {
        return dayOfMonthToday;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * For example, an offset of 3 and 31 days give (3 + 31 + 6) / 7 = 5 week rows, so 6 rows in
     * all.
     */
    private int rows() {
        // The week-name row plus the rows the days need.
        return 1 + (firstDayOffset + monthDays + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and keeps the cells square: width / 7, in integer
        // pixels, times rows. A 700 px width with 6 rows gives 600.
        setMeasuredDimension(width, width / 7 * rows());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        paint.setTextSize(cell * 0.4f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            // A baseline at 0.65 of a cell sets the letters roughly in the middle of the first
            // row.
            canvas.drawText(WEEK[i], cell * (i + 0.5f), cell * 0.65f, paint);
        }
        for (int day = 1; day <= monthDays; day++) {
            // Cell position counted from the first week row. With an offset of 3, day 1 has index
            // 3, giving column 3 and week row 0, so cy is 1.5 cells, just under the week names.
            int index = firstDayOffset + day - 1;
            float cx = cell * (index % 7 + 0.5f);
            float cy = cell * (index / 7 + 1.5f);
            // The adapter is indexed from 0, so day 1 is asked as 0. With no adapter, nothing is
            // filled.
            boolean signed = adapter != null && adapter.getType(day - 1) == DayType.SIGNED;
            if (signed) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#3F51B5"));
                canvas.drawCircle(cx, cy, cell * 0.4f, paint);
            }
            if (day == dayOfMonthToday) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell * 0.05f);
                paint.setColor(Color.parseColor("#FF9800"));
                // The ring has radius 0.42, just outside the 0.4 fill, so it stays visible around
                // a signed day.
                canvas.drawCircle(cx, cy, cell * 0.42f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            // White text so the number stays readable on the filled circle.
            paint.setColor(signed ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + cell * 0.15f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float cell = getWidth() / 7f;
            // The same index as onDraw, with the week-name row taken off. With 100 px cells, a tap
            // at (350, 150) gives (1 − 1) * 7 + 3 = 3; with an offset of 3 that is day 1. A tap in
            // the week row gives a negative index, which never matches today.
            int index = ((int) (event.getY() / cell) - 1) * 7 + (int) (event.getX() / cell);
            if (index - firstDayOffset + 1 == dayOfMonthToday && onTodayClickListener != null) {
                onTodayClickListener.onTodayClick();
            }
        }
        // Every event is consumed, including the DOWN, so the ACTION_UP of the same gesture is
        // delivered here.
        return true;
    }

    public interface OnTodayClickListener {
        void onTodayClick();
    }

    /**
     * The state of a day, under the int the server sends as dayType.
     */
    public enum DayType {
        UNSIGNED(0), SIGNED(1);

        private int value;

        DayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's valueOf(String) by parameter type. Any int other than 0 or 1 falls
         * back to UNSIGNED.
         */
        public static DayType valueOf(int value) {
            for (DayType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNSIGNED;
        }
    }
}
