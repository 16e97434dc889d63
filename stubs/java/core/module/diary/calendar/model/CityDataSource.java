/*
 * Stands for DateBean of the Othershe CalendarView library (GitHub shehuan/CalendarView), carried renamed by the
 * app and not served: the day a calendar cell stands for.
 */
package core.module.diary.calendar.model;

public class CityDataSource {
    private final int[] dateArray;

    public CityDataSource(int[] dateArray) {
        this.dateArray = dateArray;
    }

    /** year, month (1-12), day */
    public int[] getDateArray() {
        return dateArray;
    }
}
