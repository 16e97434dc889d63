/*
 * Stands for the month view of the Othershe CalendarView library (GitHub shehuan/CalendarView), which the app
 * carries renamed (with the app's mark on the days that have diary entries) and which is not served. A small working
 * replacement: the month's days in weeks from Sunday, one chosen day, the previous and next month, and a dot under
 * each day that has an entry in the diary store.
 */
package com.torvidex.xcvf.xcvc.zxsa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.base.data.common.util.ImageChoice;
import app.ui.dialog2.DiaryItem;
import app.ui.dialog2.DiaryRepository;
import core.module.diary.calendar.listener.OnPagerChangeListener;
import core.module.diary.calendar.listener.OnSingleChooseListener;
import core.module.diary.calendar.model.CityDataSource;

public class CalendarView extends LinearLayout {
    private static final int ACCENT = Color.parseColor("#4C67FF");
    private int year;
    private int month;
    private int[] selected;
    private List<DiaryItem> diaries;
    private OnSingleChooseListener singleChooseListener;
    private OnPagerChangeListener pagerChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** "year.month": the month shown */
    public void setYearMonth(String date) {
        String[] parts = date.split("\\.");
        year = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]);
    }

    /** "year.month.day": the chosen day */
    public void setSelectedDate(String date) {
        String[] parts = date.split("\\.");
        selected = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    /** Builds the month's days */
    public void update() {
        removeAllViews();
        diaries = DiaryRepository.loadDiaries();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < blanks + days; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(getContext());
                addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, ImageChoice.dpToPx(getContext(), 44)));
            }
            TextView day = new TextView(getContext());
            day.setGravity(Gravity.CENTER);
            week.addView(day, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            if (cell >= blanks) {
                showDay(day, new int[]{year, month, cell - blanks + 1});
            }
        }
    }

    /** Shows the entries' marks again, after entries were added or removed */
    public void refresh() {
        update();
    }

    public void prev() {
        turn(-1);
    }

    public void next() {
        turn(1);
    }

    private void turn(int months) {
        int index = year * 12 + month - 1 + months;
        year = index / 12;
        month = index % 12 + 1;
        update();
        if (pagerChangeListener != null) {
            pagerChangeListener.onPagerChanged((year - 1900) * 12 + month - 1, new int[]{year, month});
        }
    }

    private void showDay(TextView view, int[] date) {
        boolean chosen = Arrays.equals(date, selected);
        view.setText(String.valueOf(date[2]));
        view.setSelected(chosen);
        view.setTextColor(chosen ? Color.WHITE : Color.DKGRAY);
        if (chosen) {
            view.setBackground(circle(ImageChoice.dpToPx(getContext(), 36)));
        }
        view.setActivated(hasEntry(date));
        if (view.isActivated()) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, circle(ImageChoice.dpToPx(getContext(), 5)));
        }
        view.setOnClickListener(v -> {
            selected = date;
            update();
            if (singleChooseListener != null) {
                singleChooseListener.onSingleChoose(v, new CityDataSource(date));
            }
        });
    }

    private boolean hasEntry(int[] date) {
        for (DiaryItem diary : diaries) {
            if (Arrays.equals(diary.getPhotoIds(), date)) {
                return true;
            }
        }
        return false;
    }

    private static GradientDrawable circle(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ACCENT);
        drawable.setSize(size, size);
        return drawable;
    }
}
