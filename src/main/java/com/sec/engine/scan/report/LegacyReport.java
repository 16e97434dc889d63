/*
 * Fills report detail columns and product fields from the session config. The sources are the
 * installer, two fields of a semicolon-separated source string, and fixed positions of a parts
 * array. Overrides the base-version, product-name and detail hooks that ReportBase.buildReport
 * reads, so these values land in the "#D" and "#E" records.
 */
package com.sec.engine.scan.report;

import android.text.TextUtils;

import com.sec.engine.app.info.AppSession;
import com.sec.engine.log.upload.BaseReport;

public class LegacyReport extends ReportBase {

    public final ReportDetail detailCollector;
    public String productName;
    public String extraLabel;

    public LegacyReport(AppSession appResult) {
        super(appResult);
        // Created before the early return, so createSubInfo never returns null, even when the
        // session has no config.
        this.detailCollector = new ReportDetail();

        // Without a config, productName and extraLabel stay null.
        if(appResult.getConfig() == null) return;
        // Column 4 starts as the installer; a parts array of 14 or more entries overwrites it with
        // entry 4.
        this.detailCollector.setColumn4(appResult.getConfig().getInstaller());

        String retroInfo = appResult.getConfig().getSourceDir();
        if(!TextUtils.isEmpty(retroInfo)) {
            String retroInfoArray[] = retroInfo.split(";");
            // Example: "a;b;c;d;e" splits into five parts, so "c" and "e" are stored and the retro
            // flag makes buildReport add an "#E" line. Fewer parts store nothing.
            if(retroInfoArray.length >= 5) {
                this.detailCollector.setRetroField2(retroInfoArray[2]);
                this.detailCollector.setRetroField4(retroInfoArray[4]);
                this.detailCollector.markRetroInfo();
            }
        }

        String packageInfoArray[] = appResult.getConfig().getParts();
        int packageInfoLen = packageInfoArray == null ? 0 : packageInfoArray.length;
        // A missing or empty array, or an empty first entry, uses the engine version; arrays of 1
        // to 13 entries with a non-empty first entry set nothing.
        if(packageInfoLen == 0 || TextUtils.isEmpty(packageInfoArray[0])) {
            this.productName = BaseReport.getEngineVersion();
        }
        else if(packageInfoLen >= 14) {
            this.productName = packageInfoArray[0];
            this.detailCollector.setColumn4(packageInfoArray[4]);
            this.detailCollector.setColumn5(packageInfoArray[5]);
            this.detailCollector.setColumn6(packageInfoArray[6]);
            this.detailCollector.setColumn7(packageInfoArray[7]);
            this.detailCollector.setColumn8(packageInfoArray[8]);
            this.detailCollector.setColumn9(packageInfoArray[9]);
            this.detailCollector.setColumn11(packageInfoArray[11]);
            this.extraLabel = packageInfoArray[13];

            // Optional columns are read only when the array reaches that index; for example, 17
            // entries fill columns 14 and 16 but not 18.
            if(packageInfoLen > 14) this.detailCollector.setColumn14(packageInfoArray[14]);
            if(packageInfoLen > 16) this.detailCollector.setColumn16(packageInfoArray[16]);
            if(packageInfoLen > 18) this.detailCollector.setColumn18(packageInfoArray[18]);
            if(packageInfoLen > 21) this.detailCollector.setColumn21(packageInfoArray[21]);
            if(packageInfoLen > 22) this.detailCollector.setColumn22(packageInfoArray[22]);
            if(packageInfoLen > 23) this.detailCollector.setColumn23(packageInfoArray[23]);
        }
    }

    @Override
    public final String getBaseVersion() {
        return this.productName;
    }

    @Override
    public final String getProductName() {
        return this.extraLabel;
    }

    @Override
    public final ReportDetail createSubInfo() {
        return this.detailCollector;
    }
}
