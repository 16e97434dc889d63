/*
 * Mutable record of a media entry with a name, path, size, integer type and checked flag, all held
 * in public fields.
 */
package app.media.data;

public class MediaItem {
    public String name = null;
    public String path;
    public long size = 0L;
    public int type;
    public boolean checked;
    
    /**
     * Leaves name and path null, size and type zero and checked false; the fields are then set
     * directly through the public members.
     */
    public MediaItem() {
    }

    public MediaItem(String name, String path, long size, int type) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.type = type;
        this.checked = false;
    }

    public void setChecked(boolean i) {
        this.checked = i;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

}
