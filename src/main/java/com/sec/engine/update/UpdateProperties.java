/*
 * Reads update metadata from a Properties table: new-version flag, version, download URL, file
 * size and MD5, each trimmed. A missing or empty key throws ValidationException, which
 * @SneakyThrows lets escape without a throws clause.
 */
package com.sec.engine.update;

import android.text.TextUtils;

import com.sec.engine.error.ValidationException;
import com.sec.engine.util.Logger;

import java.util.Properties;

import lombok.SneakyThrows;

public final class UpdateProperties extends Properties {

    @SneakyThrows
    public boolean isNewVersion() {
        String isNew = getProperty("is_new");

        // Null or zero-length values are rejected, but a value of only spaces passes and is
        // handled below.
        if (TextUtils.isEmpty(isNew)) {
            throw new ValidationException("is_new can't be found");
        }

        // After trimming, "1" gives true and "0" gives false; anything else, including "yes" or a
        // value of only spaces, also counts as new.
        if (isNew.trim().equals("1")) {
            return true;
        } else if (isNew.trim().equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    @SneakyThrows
    public String getVersion() {
        String version = getProperty("version");

        if (TextUtils.isEmpty(version)) {
            throw new ValidationException("version can't be found");
        }
        return version.trim();
    }

    @SneakyThrows
    public String getRealUpdateUrl() {
        String updateUrl = getProperty("real_update_url");
        if (TextUtils.isEmpty(updateUrl)) {
            throw new ValidationException("real_update_url can't be found");
        }
        return updateUrl.trim();
    }

    @SneakyThrows
    public long getFileSize() {
        String size = getProperty("file_size");
        if (TextUtils.isEmpty(size)) {
            throw new ValidationException("file_size can't be found");
        }

        // A size that is present but cannot be parsed, such as "12kb", is logged and yields 0
        // rather than throwing.
        long fileSize = 0;
        try {
            fileSize = Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            Logger.logWarnThrowable(e);
        }

        return fileSize;
    }

    @SneakyThrows
    public String getFileMd5() {
        String fileMd5 = getProperty("file_md5");
        if (TextUtils.isEmpty(fileMd5)) {
            throw new ValidationException("file_md5 can't be found");
        }
        return fileMd5.trim();
    }
}
