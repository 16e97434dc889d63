/*
 * Reads the device's external media store for audio, video, image and document entries, and
 * deletes entries by path. getInstance must run first, since it builds the one shared instance and
 * saves the content resolver in a static field that every query and delete uses. Each list method
 * skips rows whose file no longer exists on disk. It closes its cursor in finally and, if an
 * exception occurs, returns whatever rows it had already collected. Each delete method removes the
 * media store row that matches the path; if no row matched, it deletes the file itself.
 */
package app.media.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRepository{
    public static ContentResolver resolver;
    public static MediaRepository instance;
    public static Object lock = new Object();


    /**
     * Uses double-checked locking on lock. The context is read only on the call that creates the
     * instance, so later calls return the same instance whatever context they pass.
     */
    public static MediaRepository getInstance(Context context) {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new MediaRepository();
                    resolver = context.getContentResolver();
                }
            }
        }
        return instance;
    }
    public List<AudioFile> listAudios() {
        List<AudioFile> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns every column. Rows are ordered by TITLE_KEY, so the list
            // follows the media store's title sort key rather than file name.
            cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, Audio.Media.TITLE_KEY);
            String path;
            String name;
            long size;
            long date;
            while(cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DATA));
                File file = new File(path);
                if(file.exists()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(Audio.Media.DISPLAY_NAME));
                    size = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Media.SIZE));
                    // DATE_MODIFIED is stored in seconds, and multiplying by 1000 gives
                    // milliseconds, so a stored value of 5 becomes 5000.
                    date = 1000 * cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Media.DATE_MODIFIED));
                    list.add(new AudioFile(name, path, size, date));
                }
            }
        } catch(Exception e) { e.printStackTrace(); } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }//listAudios

    /**
     * Returns true if a media store row was removed, or if no row matched and the file is already
     * gone or was deleted. Returns false if File.delete fails or any exception is thrown.
     */
    public boolean deleteAudio(AudioFile audioFile) {
        boolean result = true;
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            // Falls back to deleting the file directly when the media store had no entry for it
            if(resolver.delete(uri, Audio.Media.DATA + "=?", new String[]{audioFile.getPath()}) == 0) {
                File file = new File(audioFile.getPath());
                if(file.exists()) {
                    result = file.delete();
                }
            }
        } catch(Exception e) { result = false; }
        return result;
    }

    /**
     * Same pattern as deleteAudio, but against the generic Files table, so it can reach any
     * indexed file type. deleteItem routes images through here.
     */
    public boolean deleteFile(DocumentFile document) {
        boolean result = true;
        Uri uri = MediaStore.Files.getContentUri("external");
        try {
            if(resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{document.getPath()}) == 0) {
                File file = new File(document.getPath());
                if(file.exists()) {
                    result = file.delete();
                }
            }
        } catch(Exception e) { result = false; }
        return result;
    }
    public boolean deleteVideo(VideoFile video) {
        boolean result = true;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try {
            if(resolver.delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{video.getPath()}) == 0) {
                File file = new File(video.getPath());
                if(file.exists()) {
                    result = file.delete();
                }
            }
        } catch(Exception e) { result = false; }
        return result;
    }

    /**
     * ext chooses which extensions to match, and for values 1 to 6 a row is kept only if
     * DocumentTypes.getDocumentType gives back that same code.
     */
    public List<DocumentFile> listDocuments(int ext) {
        List<DocumentFile> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] docs = null;
            // 0 selects every supported document type
            if(ext == 0) {
                docs = new String[]{"%.doc", "%.docx", "%.xls", "%.xlsx", "%.ppt", "%.pptx", "%.pdf", "%.txt", "%.zip", "%.rar", "%.tar", "%.gz"};
            } else if(ext == 1) {
                docs = new String[]{"%.doc", "%.docx"};
            } else if(ext == 2) {
                docs = new String[]{"%.xls", "%.xlsx"};
            } else if(ext == 3) {
                docs = new String[]{"%.ppt", "%.pptx"};
            } else if(ext == 4) {
                docs = new String[]{"%.pdf"};
            } else if(ext == 5) {
                docs = new String[]{"%.txt"};
            } else if(ext == 6) {
                docs = new String[]{"%.zip", "%.rar", "%.tar", "%.gz"};
            }
            String condition = null;
            // Builds one "like ?" clause per pattern, joined with or, so each placeholder lines up
            // with one entry of docs. For ext 1 this gives "_data like ? or _data like ?" with
            // args "%.doc" and "%.docx".
            for(int i = 0; i < docs.length; i++) {
                if(i == 0) {
                    condition = MediaStore.Files.FileColumns.DATA + " like ?";
                } else {
                    condition += " or " + MediaStore.Files.FileColumns.DATA + " like ?";
                }
            }
            // The projection is limited to path, size and title, and the three indices below are
            // looked up by name from it.
            cursor = resolver.query(uri, new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE}, condition, docs, null);
            int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int titleIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
            String document;
            long size;
            String title;
            while(cursor.moveToNext()) {
                document = cursor.getString(index);
                // For ext 0 a row is kept when getDocumentType recognises the path, and the
                // computed type, not 0, is stored on the DocumentFile. Any other row falls to the
                // else branch, where it is kept only if its type equals ext.
                if(ext == 0 && DocumentTypes.getDocumentType(document) != -1) {
                    size = cursor.getLong(sizeIndex);
                    title = cursor.getString(titleIndex);
                    // The file is checked on disk only after the row passed the type test, so
                    // unmatched rows cost no file-system access.
                    if(DocumentTypes.fileExists(document)) {
                        DocumentFile file = new DocumentFile(title, document, size, DocumentTypes.getDocumentType(document));
                        list.add(file);
                    }
                } else {
                    if(DocumentTypes.fileExists(document) && DocumentTypes.getDocumentType(document) == ext) {
                        size = cursor.getLong(sizeIndex);
                        title = cursor.getString(titleIndex);
                        DocumentFile file = new DocumentFile(title, document, size, ext);
                        list.add(file);
                    }
                }
            }
        } catch(Exception e) { e.printStackTrace(); } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }//listDocuments

    public List<VideoFile> listVideos() {
        List<VideoFile> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorted by TITLE. The name stored below is DISPLAY_NAME, so the visible order may
            // differ from the names shown.
            cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, Video.Media.TITLE);
            String path;
            String title;
            long size, time;
            while(cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DATA));
                File file = new File(path);
                if(file.exists()) {
                    title = cursor.getString(cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME));
                    size = cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media.SIZE));
                    // Converts seconds to milliseconds, the same way as in listAudios.
                    time = 1000 * cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media.DATE_MODIFIED));
                    // VideoFile takes the path first and the name second, the opposite of
                    // AudioFile's argument order.
                    VideoFile video = new VideoFile(path, title, size, time, 2);
                    Log.e("123:", video.toString());
                    list.add(video);
                }
            }
        } catch(Exception e) { e.printStackTrace(); } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }//listVideos

    public List<MediaItem> listImages() {
        List<MediaItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Images are ordered by DATE_MODIFIED with no direction given, which sorts them
            // ascending, oldest first.
            cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, Images.Media.DATE_MODIFIED);
            while(cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA));
                if(new File(path).exists()) {
                    list.add(new MediaItem(cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME)), path,
                            cursor.getLong(cursor.getColumnIndexOrThrow(Images.Media.SIZE)), 2));
                }
            }
        } catch(Exception e) { e.printStackTrace(); } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    public boolean deleteItem(MediaItem item) {
        // Wraps the item as a DocumentFile so the delete goes through the Files table, matched by
        // path.
        return deleteFile(new DocumentFile(item.name, item.path, item.size, item.type));
    }

    /** Files of one FileSizeUtils.getFileCategory (1 = APK) */
    public List<DocumentFile> listFilesByType(int category) {
        // Queries every row of the Files table with no selection and filters by category in Java,
        // so the cost grows with the total number of indexed files.
        List<DocumentFile> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE}, null, null, null);
            while(cursor.moveToNext()) {
                // Fixed indices 0, 1 and 2 depend on the projection order DATA, SIZE, TITLE given
                // in the query above.
                String path = cursor.getString(0);
                // The category check runs first, so only paths of the requested category are
                // checked on disk.
                if(FileSizeUtils.getFileCategory(path) == category && DocumentTypes.fileExists(path)) {
                    list.add(new DocumentFile(cursor.getString(2), path, cursor.getLong(1), category));
                }
            }
        } catch(Exception e) { e.printStackTrace(); } finally {
            if(cursor != null)
                cursor.close();
        }
        return list;
    }
}
