/*
 * Holds an integer type and a values array. setValues packs seconds, weeks and days into a fresh
 * three-element array at indices 0, 1 and 2; getValues returns null before that.
 */
package app.ui.dialog2.model.bean;

public class DiaryBean {
    public int type;

    public int getType() {
        return type;
    }

    public int[] getValues() {
        return values;
    }

    public int[] values;

    public void setTitle(String title) {
    }

    public void setSubtitle(String subtitle) {
    }

    public void setTags(String[] strings) {
    }

    public void setNote(String s) {
    }

    public void setValues(int seconds, int weeks, int days) {
        this.values = new int[]{seconds, weeks, days};
    }

    public void setType(int i) {
        this.type = i;
    }
}
