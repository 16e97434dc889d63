package app.media.data;

public class DocumentFile {

	public String name;
	public String path;
	public int type;
 
	public DocumentFile(String name, String path, long size, int type) {
		this.name = name;
		this.path = path;
		this.type = type;
	}
  
	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

}
