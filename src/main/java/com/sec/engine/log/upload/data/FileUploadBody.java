package com.sec.engine.log.upload.data;

import com.sec.engine.http.options.MultipartSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * The log upload's multipart body: each log file, every one preceded by the log header.
 */
public final class FileUploadBody implements MultipartSource {
    public final List<File> files;
    public final byte[] header;

    public FileUploadBody(List<File> files, byte[] header) {
        this.files = files;
        this.header = header;
    }

    @Override
    public int count() {
        return files.size();
    }

    @Override
    public String getName(int index) {
        return files.get(index).getName();
    }

    @Override
    public InputStream openStream(int index) throws FileNotFoundException {
        InputStream file = new FileInputStream(files.get(index));
        return header == null ? file : new java.io.SequenceInputStream(new ByteArrayInputStream(header), file);
    }
}
