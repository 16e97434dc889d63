/*
 * Plain mutable record of a file entry's name, path, size and integer type, plus a checked flag
 * that starts false and is changed through setChecked or the public field.
 */
package app.media.data;

public class DocumentFile {

	public String name;
	public String path;
	public int type;
	public long size;
	public boolean checked;
 
	public DocumentFile(String name, String path, long size, int type) {
		this.name = name;
		this.path = path;
		this.type = type;
		this.size = size;
	}
  
	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public long getSize() { return size; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }

	public String getName() {
		return name;
	}

}
