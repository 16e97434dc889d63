/*
 * Holds one audio file's name, path, size and date, plus a checked flag that always starts false.
 */
package app.media.data;

public class AudioFile {
    public String path;
    public long date;
    public long size;
    public String name;
    public boolean checked;

    /**
     * Arguments come in name, path, size, date order, unlike the field order; size and date are
     * both long, so swapping them compiles silently.
     */
    public AudioFile(String name, String path, long size, long date) {
        this.path = path;
        this.size = size;
        this.name = name;
        this.date = date;
        this.checked = false;
    }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isChecked() { return checked; }
    public String getName() {
        return name;
    }
    public String getPath() { return path; }
    public long getSize() { return size; }
    public long getDate() { return date; }
}
