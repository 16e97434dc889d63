/*
 * Holds one video's path, display name, size, modified date and type code, with a checked flag for
 * selection and a duration field. The five-argument constructor starts checked as false and never
 * sets duration, so duration stays 0.
 */
package app.media.data;

public class VideoFile {
    public String path = null;
    public String name = null;
    public long size = 0L;
    public int type;
    public long date;
    public boolean checked;
    public long duration;

    public VideoFile(String path, String name, long size, long date, int type) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.type = type;
        this.date = date;
        this.checked = false;
    }

    public boolean isChecked() { return checked; }
    public long getDate() { return date; }
    public String getName() { return name; }
    public int getType() { return type; }
    public String getPath() {
        return path;
    }
    public long getSize() { return size; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public VideoFile() {}
}
