package com.sec.engine.scan.report;

/**
 * The engine's detail fields of a detection for the "#D" record (the columns it fills by position) and the two
 * fields of its "#E" retro record.
 */
public final class ReportDetail {
    private final String[] columns = new String[24];
    private String retroField2;
    private String retroField4;
    private boolean retroInfo;

    public String getColumn4() {
        return columns[4];
    }

    public void setColumn4(String value) {
        columns[4] = value;
    }

    public String getColumn5() {
        return columns[5];
    }

    public void setColumn5(String value) {
        columns[5] = value;
    }

    public String getColumn6() {
        return columns[6];
    }

    public void setColumn6(String value) {
        columns[6] = value;
    }

    public String getColumn7() {
        return columns[7];
    }

    public void setColumn7(String value) {
        columns[7] = value;
    }

    public String getColumn8() {
        return columns[8];
    }

    public void setColumn8(String value) {
        columns[8] = value;
    }

    public String getColumn9() {
        return columns[9];
    }

    public void setColumn9(String value) {
        columns[9] = value;
    }

    public String getColumn11() {
        return columns[11];
    }

    public void setColumn11(String value) {
        columns[11] = value;
    }

    public String getColumn14() {
        return columns[14];
    }

    public void setColumn14(String value) {
        columns[14] = value;
    }

    public String getColumn16() {
        return columns[16];
    }

    public void setColumn16(String value) {
        columns[16] = value;
    }

    public String getColumn18() {
        return columns[18];
    }

    public void setColumn18(String value) {
        columns[18] = value;
    }

    public String getColumn21() {
        return columns[21];
    }

    public void setColumn21(String value) {
        columns[21] = value;
    }

    public String getColumn22() {
        return columns[22];
    }

    public void setColumn22(String value) {
        columns[22] = value;
    }

    public String getColumn23() {
        return columns[23];
    }

    public void setColumn23(String value) {
        columns[23] = value;
    }

    public String getRetroField2() {
        return retroField2;
    }

    public void setRetroField2(String value) {
        retroField2 = value;
    }

    public String getRetroField4() {
        return retroField4;
    }

    public void setRetroField4(String value) {
        retroField4 = value;
    }

    public boolean hasRetroInfo() {
        return retroInfo;
    }

    public void markRetroInfo() {
        retroInfo = true;
    }
}
