/*
 * Callback receiving a chosen type and an int array of values.
 */
package app.ui.dialog2.model.choice;

public interface DiaryChoiceListener {
    void onChoose(int types, int[] values);
}
