package com.sec.engine.e.a.skip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.scan.report.KeyedReport;
import com.sec.engine.security.AVLA;
import com.sec.engine.util.PackageUtil;
import com.sec.engine.util.hash.HashUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/// 跳过记录
public final class SkipRecord {

    public static final Long WEEK_SECONDS = 604800L;

    /**
     * 规则标志位
     */
    public int ruleFlags = 0;

    /**
     * 已上报标志位
     */
    public int reportedFlags = 0;

    public String packageHash;
    public String keyHash;
    public int flags;
    public long expireTime;
    public String origin;
    public ArrayMap<String, String> filePaths;

    public SkipRecord(AppSession inf, long t, int s, int fg) {
        this(inf.getApkInfo().getDataDir(),
                inf.getApkInfo().getInstaller(),
                t, s, null,
                new ArrayMap<String, String>());

        String path = inf.getApkInfo().getResolvedPath();
        this.filePaths.put(path == null ? "" : path, inf.getApkInfo().getApkPath());

        // set sl rules.
        ruleFlags = fg;
    }

    public SkipRecord(JSONObject obj) {
        this(obj.optString("k1"),
                obj.optString("k2"),
                obj.optInt("k5"));

        this.filePaths = parseFilePaths(obj.optString("k0"));
        this.expireTime = obj.optLong("k3");
        this.origin = obj.optString("k4");
        this.ruleFlags = obj.optInt("k6");
        this.reportedFlags = obj.optInt("k7");
    }

    public SkipRecord(String fmd5, String skn, long expire, int flag, String org, ArrayMap<String, String> fpath) {
        this.packageHash = hashName(fmd5);
        this.keyHash = skn;
        this.expireTime = expire;
        this.flags = flag;
        this.origin = org;
        this.filePaths = fpath;
    }

    public SkipRecord(String packageHash, String keyHash, int flags) {
        this.packageHash = packageHash;
        this.keyHash = keyHash;
        this.flags = flags;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        SkipRecord sInfo = (SkipRecord) other;
        if (sharePath(this, sInfo))
            return true;

        boolean eqf = false;
        if (!isBlankOrNull(this.packageHash) && !isBlankOrNull(this.keyHash)) {
            eqf = TextUtils.equals(this.packageHash, sInfo.packageHash) &&
                    TextUtils.equals(this.keyHash, sInfo.keyHash);
        }

        return eqf;
    }

    @Override
    public String toString() {
        return "sainf{" +
                ", fh='" + mapToJson(filePaths) + '\'' +
                ", ps='" + packageHash + '\'' +
                ", kk='" + keyHash + '\'' +
                ", ti=" + expireTime +
                ", s=" + flags +
                ", og='" + origin + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        return !isBlankOrNull(this.packageHash) && !isBlankOrNull(this.keyHash) ?
                Arrays.hashCode(new String[]{this.packageHash, this.keyHash}) : this.toString().hashCode();
    }

    public String getPackageHash() {
        return packageHash;
    }

    public String getKeyHash() {
        return keyHash;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getFlags() {
        return flags;
    }

    public String getOrigin() {
        return origin;
    }

    public int getRuleFlags() {
        return ruleFlags;
    }

    public ArrayMap<String, String> getFilePaths() {
        if (filePaths == null) {
            filePaths = new ArrayMap<>();
        }
        return filePaths;
    }

    public String getFilePathsJson() {
        return mapToJson(getFilePaths());
    }

    public int getReportedFlags() {
        return reportedFlags;
    }

    public boolean isIncomplete() {
        return TextUtils.isEmpty(this.packageHash) || TextUtils.isEmpty(this.keyHash);
    }

    public boolean needsReport() {
        int eflags = this.flags & 0x52;
        return (this.reportedFlags & 0x52) != eflags;
    }

    public void markReported() {
        int eflags = this.flags & 0x52;
        if (eflags > 0) {
            this.addReportedFlags(eflags);
        }
    }

    public String getExistingPath() {
        String path = "";
        if (this.filePaths != null && !this.filePaths.isEmpty()) {
            for (Map.Entry<String, String> entry : this.filePaths.entrySet()) {
                path = entry.getValue();
                if (!TextUtils.isEmpty(path) && new File(path).exists())
                    break;
            }
        }
        return path;
    }

    /**
     * 补全记录缺失的包名哈希和签名哈希
     */
    public boolean resolveIdentifiers(Context context) {
        String existingPath = getExistingPath();

        if (TextUtils.isEmpty(existingPath))
            return false;

        if (TextUtils.isEmpty(packageHash)) {
            PackageInfo pInfo = PackageUtil.getArchiveInfo(context, existingPath, 0);
            if (pInfo != null) {
                this.packageHash = hashName(pInfo.packageName);
            }
        }

        if (TextUtils.isEmpty(keyHash)) {
            // 规则标志位 2 未置位时才计算签名哈希
            if ((this.ruleFlags & 2) == 0) {
                keyHash = AVLA.getInstance().keySetHash(existingPath);
            }
        }

        packageHash = valueOrDefault(packageHash, "null");
        keyHash = valueOrDefault(keyHash, "null");

        return true;
    }

    /**
     * 合并 SkipRecord，有更新时则返回 true。
     */
    public boolean mergeFrom(SkipRecord match) {
        int sndf = match.flags;
        boolean upls = false;

        if ((this.flags & sndf) == 0) {
            this.flags |= sndf;
            upls = true;
        }

        if ((match.flags & 0xc) != 0)
            return upls;

        long ndexp = match.expireTime;

        if (ndexp > this.expireTime) {
            this.expireTime = ndexp;
            upls = true;
        }

        String ndorg = match.origin;
        if (!TextUtils.isEmpty(ndorg) && !ndorg.equals(this.origin)) {
            this.origin = ndorg;
            upls = true;
        }

        int rfl = match.ruleFlags;
        if (rfl > 0 && (this.ruleFlags & rfl) == 0) {
            this.ruleFlags |= rfl;
            upls = true;
        }

        if (TextUtils.isEmpty(this.keyHash) && !TextUtils.isEmpty(match.keyHash)) {
            this.keyHash = match.keyHash;
            upls = true;
        }

        if (TextUtils.isEmpty(this.packageHash) && !TextUtils.isEmpty(match.packageHash)) {
            this.packageHash = match.packageHash;
            upls = true;
        }

        if (match.filePaths != null && !match.filePaths.isEmpty() && !sharePath(this, match)) {
            this.filePaths.putAll(match.filePaths);
            upls = true;
        }

        return upls;
    }

    public boolean hasFlag(int f) {
        // 如果该值包含指定标志位
        return (f & this.ruleFlags) != 0;
    }

    public void clearFlag(int flag) {
        this.flags &= ~flag;
    }

    public void addReportedFlags(int eflags) {
        this.reportedFlags = this.reportedFlags | eflags;
    }

    public boolean isValid() {
        return (this.flags & 0xc) != 0 ||
                this.expireTime > System.currentTimeMillis() / 1000L;
    }

    public void sendStatus(AppSession inf) {
        inf.getApkInfo().setInstaller(this.keyHash);
        LogSender.submit(new KeyedReport(inf, this.flags));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject sdto = new JSONObject();

        sdto.put("k0", mapToJson(this.filePaths));
        sdto.put("k1", this.packageHash);
        sdto.put("k2", this.keyHash);
        sdto.put("k3", this.expireTime);
        sdto.put("k5", this.flags);
        sdto.put("k4", this.origin);
        sdto.put("k6", this.ruleFlags);
        sdto.put("k7", this.reportedFlags);

        return sdto;
    }

    public static boolean isBlankOrNull(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    public static String valueOrDefault(String v, String src) {
        return !TextUtils.isEmpty(v) ? v : src;
    }

    public static ArrayMap<String, String> parseFilePaths(String jsonstr) {
        ArrayMap<String, String> added = new ArrayMap<>();

        if (TextUtils.isEmpty(jsonstr))
            return added;

        try {
            JSONObject filesInfo = new JSONObject(jsonstr);
            Iterator<String> fkeyIt = filesInfo.keys();

            while (fkeyIt.hasNext()) {
                String key = fkeyIt.next();
                String value = filesInfo.getString(key);

                added.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return added;
    }

    public static String hashName(String packageName) {
        String key = null;

        if (!TextUtils.isEmpty(packageName)) {
            long hash = HashUtil.hash(packageName);
            key = Long.toHexString(hash);
        }

        return key;
    }

    public static String mapToJson(ArrayMap<String, String> vmap) {
        if (vmap == null || vmap.isEmpty())
            return "";
        else
            return new JSONObject(vmap).toString();
    }

    public static boolean sharePath(SkipRecord record, SkipRecord other) {
        if (record.filePaths != null && !record.filePaths.isEmpty()
                && other.filePaths != null && !other.filePaths.isEmpty()) {
            // 空键按路径比较，其余按文件键比较
            Set<String> kset = other.getFilePaths().keySet();
            for (String k : kset) {
                if (TextUtils.isEmpty(k)) {
                    String path = other.getFilePaths().get(k);
                    if (record.getFilePaths().containsValue(path)) {
                        return true;
                    }
                } else {
                    if (record.getFilePaths().containsKey(k)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
