/*
 * Turns a scan session into a semicolon-delimited "#D" log record. The constructor first passes
 * the session through the transform hook. It then stores APK fields, the device SDK level, the
 * session id, a public-key hash, the task state and a threat label from the cached result as
 * strings. buildReport joins these with values from the overridable hooks (base version, scan
 * mode, product name and detail columns) in a fixed column order, substituting defaults for some
 * empty values. When the detail carries retro info, it appends an "#E" record. Subclasses change
 * the output only through these hooks.
 */
package com.sec.engine.scan.report;

import android.os.Build;
import android.text.TextUtils;

import com.sec.engine.core.SdkGlobals;
import com.sec.engine.app.info.AppSession;
import com.sec.engine.app.info.NamedCount;
import com.sec.engine.app.info.TimedRecord;
import com.sec.engine.scan.util.ThreatTypeParser;
import com.sec.engine.scan.util.ValueFormatter;
import com.sec.engine.log.upload.BaseReport;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.Hasher;

public class ReportBase extends BaseReport {

    /**
     * Holds the transformed session, which may be a reduced copy rather than the one passed in.
     */
    public AppSession scanResult;

    public final String filePath;
    public final String certHash;
    public final String ruleList;
    public final String extraInfo;
    public String detail;
    public final String typeId;
    public final String packageHash;
    public final String fileHash;
    public final String sigTime;
    public final String threatName;
    public final String sdkVersion;
    public final String libVersion;
    public final String flagH;
    public final String category;
    public final String packageName;
    public final String vendorId;
    public final String engineTag;
    public final String countryCode;
    public final String sigSource;
    public String resultLabel;
    public String scanCount;

    public ReportBase(AppSession appResult) {
        // transform runs before any subclass constructor body, so an override must not depend on
        // subclass fields.
        this.scanResult = this.transform(appResult);
        this.threatName = this.scanResult.getApkInfo().getVersionName();

        this.filePath = this.scanResult.getApkInfo().getDataDir();
        this.typeId = String.valueOf(this.scanResult.getApkInfo().getUpdateTime());
        this.fileHash = this.scanResult.getApkInfo().getProcessName();

        int sdkInt = Build.VERSION.SDK_INT;
        // Null rather than "0" when the platform reports no positive SDK level.
        this.sdkVersion = sdkInt <= 0 ? null : String.valueOf(sdkInt);

        this.libVersion = SdkGlobals.getSessionId();
        this.packageHash = Hasher.hash(this.scanResult.getApkInfo().getPublicKey());
        this.flagH = this.scanResult.getApkInfo().isDebuggable() ? "h" : "";
        this.certHash = ValueFormatter.toStringOrNull(this.scanResult.getApkInfo().getInstallTime());
        this.extraInfo = this.scanResult.getApkInfo().getNativeLibDir();

        int status = this.scanResult.getApkInfo().getStatus();
        // Statuses 0 and 1 leave detail null so its column gets the "ERR_D" default; any other
        // status puts the APK path there.
        if(status == 1 || status == 0) {
            this.detail = null;
        }
        else {
            this.detail = this.scanResult.getApkInfo().getApkPath();
        }

        this.countryCode = this.scanResult.getTaskState().getPath();
        this.packageName = this.scanResult.getApkInfo().getSharedUserId();

        this.category = this.scanResult.getApkInfo().getPackageName();

        this.vendorId = this.scanResult.getApkInfo().getInstaller();
        this.engineTag = this.scanResult.getApkInfo().getClassName();
        this.sigTime = this.scanResult.getApkInfo().getResourcePath();
        this.sigSource = this.scanResult.getApkInfo().getDexPath();

        AppSession.TaskState taskState = this.scanResult.getTaskState();
        ReportBuilder builder1 = new ReportBuilder();
        // Example: name "a" and label "b" give "a,b". Both parts go through appendEncoded.
        this.ruleList = builder1.appendEncoded(taskState.getName())
                .appendChar(',')
                .appendEncoded(taskState.getLabel())
                .toString();

        // Without a task, scanCount stays null unless a subclass sets it, as ZeroTypeReport does.
        if(this.scanResult.getTask() != null) {
            this.scanCount = String.valueOf(this.scanResult.getTask().getShortCode());
        }

        if(this.scanResult.getCache() != null) {
            String resultString = "";
            TimedRecord cacheResult = this.scanResult.getCache();
            if(cacheResult != null) {
                int resultType = cacheResult.getState();
                resultString = cacheResult.getKey();
                // A parsable key replaces both the state and the label with the parsed count and
                // name.
                NamedCount resultTypekey_name = ThreatTypeParser.parseThreatType(resultString);
                if(resultTypekey_name != null) {
                    resultType = resultTypekey_name.getCount();
                    resultString = resultTypekey_name.getName();
                }
                // Example: state 3 or 10 with an empty label gives "W"; any other type keeps the
                // empty string.
                if((resultType == 3 || resultType == 10) && TextUtils.isEmpty(resultString)) {
                    resultString = "W";
                }
            }
            this.resultLabel = resultString;
        }
    }

    public String getBaseVersion() {
        return BaseReport.getEngineVersion();
    }

    /**
     * Status 0 maps to "U" and 1 to "S"; any other status gives null, which the builder receives
     * as-is.
     */
    public String getScanMode() {
        switch(this.scanResult.getApkInfo().getStatus()) {
            case 0: {
                return "U";
            }
            case 1: {
                return "S";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * The size is read from the file on disk each time this is called, not taken from the stored
     * APK size.
     */
    public String getProductName() {
        return ValueFormatter.toStringOrNull(FileUtils.getFileSize(this.scanResult.getApkInfo().getApkPath()));
    }

    /**
     * The base gives a new, unfilled detail; LegacyReport returns its filled one instead.
     */
    public ReportDetail createSubInfo() {
        return new ReportDetail();
    }

    // Builds the semicolon-separated "#D" record, followed by an "#E" record when the detail has retro info.
    @Override
    public final String buildReport() {
        // Fetched once so that every column and the retro check come from the same detail object.
        ReportDetail subInfo = this.createSubInfo();
        ReportBuilder report = new ReportBuilder();
        // Column positions follow the order of these calls, so inserting or moving one shifts
        // every later column. The appendWithDefault columns get their literal default when the
        // value is empty.
        report.appendField("#D").appendEncodedField(this.getBaseVersion()).appendEncodedField(this.getScanMode()).appendEncodedField(this.category).appendEncodedField(this.filePath).appendEncodedField(subInfo.getColumn4()).appendEncodedField(subInfo.getColumn5()).appendEncodedField(subInfo.getColumn6()).appendEncodedField(subInfo.getColumn7()).appendEncodedField(subInfo.getColumn8()).appendEncodedField(subInfo.getColumn9()).appendEncodedField(this.vendorId).appendEncodedField(subInfo.getColumn11()).appendEncodedField(this.engineTag).appendEncodedField(this.getProductName()).appendEncodedField(subInfo.getColumn14()).appendEncodedField(this.threatName).appendWithDefault(this.typeId, "ERR_D").appendEncodedField(this.sdkVersion).appendEncodedField(this.libVersion).appendWithDefault(this.packageHash, "c5c3689290db65a800bc").appendWithDefault(this.fileHash, "ERR_D").appendEncodedField(this.flagH).appendWithDefault(this.certHash, "ERR_D").appendWithDefault(subInfo.getColumn16(), "RVJSX0Q=").appendWithDefault(this.extraInfo, "ERR_D").appendWithDefault(this.detail, "ERR_D").appendEncodedField(subInfo.getColumn18()).appendEncodedField(this.sigTime).appendEncodedField(this.sigSource).appendEncodedField(this.resultLabel).appendEncodedField(this.scanCount).appendEncodedField(this.countryCode).appendEncodedField(this.packageName);
        // This final group is comma-separated with no trailing ';', and ruleList itself holds a
        // comma, so it spans five comma-separated parts.
        report.appendEncoded(subInfo.getColumn21()).appendChar(',').appendEncoded(subInfo.getColumn22()).appendChar(',').appendEncoded(subInfo.getColumn23()).appendChar(',').appendEncoded(this.ruleList);
        if(subInfo.hasRetroInfo()) {
            // The "#E" record goes on a new line with five values, the last one defaulting to
            // "ERR_D".
            report.append("\n").appendField("#E").appendEncodedField(this.category).appendEncodedField(this.engineTag).appendEncodedField(subInfo.getRetroField2()).appendEncodedField(this.filePath).append(ValueFormatter.defaultIfEmpty(subInfo.getRetroField4(), "ERR_D"));
        }

        return report.toString();
    }

    /**
     * Identity by default; subclasses override it to report from a reduced copy.
     */
    public AppSession transform(AppSession appResult) {
        return appResult;
    }
}
