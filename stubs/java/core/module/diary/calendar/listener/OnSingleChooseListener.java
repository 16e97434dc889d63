/*
 * Stands for the Othershe CalendarView library's (GitHub shehuan/CalendarView) listener, carried renamed by the app
 * and not served: a day was chosen.
 */
package core.module.diary.calendar.listener;

import android.view.View;

import core.module.diary.calendar.model.CityDataSource;

public interface OnSingleChooseListener {
    void onSingleChoose(View view, CityDataSource date);
}
