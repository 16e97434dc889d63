/*
 * Stands for the Othershe CalendarView library's (GitHub shehuan/CalendarView) listener, carried renamed by the app
 * and not served: the calendar turned to another month (date is year, month).
 */
package core.module.diary.calendar.listener;

public interface OnPagerChangeListener {
    void onPagerChanged(int position, int[] date);
}
