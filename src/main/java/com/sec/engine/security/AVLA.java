/*
 * Java face of a native engine: nearly every member is a native method, and the few Java bodies
 * route log records, pick a byte decoder by type, start the SDK with a fixed library name and push
 * optional scan limits and AI parameters to private native setters. One shared instance is served
 * through a holder class. For limits and parameters the value -1 means unset, and a group of
 * related values reaches its native setter only when no member of the group is -1, so a partly
 * filled group is skipped as a whole.
 */
package com.sec.engine.security;

public class AVLA extends NativeUtils {


    /**
     * The private setters here and below are called only from applyScanLimits and applyAiParams,
     * which decide group by group whether to call them.
     */
    private native int setAIER(double AIERParamA, double AIERParamB, double AIERParamC);

    private native int setAIES(int AIESParamA, int AIESParamB);

    private native int setDEXScanLimit(int DEX_SCAN_LIMIT_A, int DEX_SCAN_LIMIT_B, int DEX_SCAN_LIMIT_C, int DEX_SCAN_LIMIT_D);

    private native int setMapleScanLimit(int MAPLE_SCAN_LIMIT);

    private native int setOpcDEXScanLimit(int OpcDEX_DEPTH, int OpcDEX_MExpand);

    private native int setScanLimit(int SCAN_LIMIT_A, int SCAN_LIMIT_B, int SCAN_LIMIT_C);

    public native String analyseAppByEngine(String str);

    public native int arbitrateVirusName(String str);

    public native int[] checkCertificates(String str);

    public native void ckti();

    public synchronized native int computeToken(String input, String key, String extra);

    public native void fcf(int i);

    public native String gcv(String str, int i);

    public native String geci(String str);

    public native String getAPKInfo(String str);

    public native String getCertFullHash(String str);

    public native String getCertHash(String str);

    public native String getEngConfVersion(String str);

    public native String getEngineVersion();

    public native String getSigLibVersion();

    public native String getVirusDescription(String str, int i);

    public native byte[] gpubkc(String str);

    public native String gsi(String str);

    public native int gufbyud(String str, int first, int second, int third);

    public native int icf(String str, int i);

    public native int initEngine();

    public native int installPackage(String str, int flags, String source, String target);

    public native String keySetHash(String str);

    public native byte[] nec(byte[] data, String str, int i);

    public native int officialScan(String str);

    public native int pcit(String str);

    public native void pcr();

    public native int releaseEngine();

    public native String scan(String str, int[] options);

    public native String[] scanEx(String str, int[] options, long timeout);

    public native String sceneScan(String str, int[] options, int scene);

    public synchronized native int setAVLSdkPath(String sdkPath, String libName, String cachePath, String driverName, int flag);

    public native int setScanLimitEx(int first, int second, int third);

    public native int sfcp(String str, int first, int second);

    public native int sfcs(String str);

    public native String signBlockAndKeySetHash(String str);

    public native String signBlockHash(String str);

    public native void sjcf(int first, int second);

    public native void sjsp(JniFuncProcess process);

    public native int suf(int i);

    public native int suhms(int i);

    /**
     * Returns the same object on every call; it is built when AvlInstanceHolder is first
     * initialized, and JVM class initialization runs that only once, even across threads.
     */
    public static AVLA getInstance() {
        return AvlInstanceHolder.get();
    }

    /**
     * Type 1 uses decodeV1, types 2 and 3 share decodeV2, and any other type returns null without
     * reading the bytes; type 0 or 4, for example, gives null.
     */
    public static String gci(byte[] bytes, int type) {
        if (type == 1) {
            return ByteInfoDecoder.decodeV1(bytes);
        }
        if (type == 2 || type == 3) {
            return ByteInfoDecoder.decodeV2(bytes);
        }
        return null;
    }

    public static native int checkKey();

    public static void logMessage(int logType, int errorCode, String message) {
    }

    /**
     * Static hook that hands a log record to LogForwarder, which passes it to logMessage and then
     * to the feedback dispatcher.
     */
    public static void fbcb(int logType, int errorCode, String message) {
        LogForwarder.forward(logType, errorCode, message);
    }

    /**
     * Always passes the library name libsecm.so and returns the native code unchanged; it is
     * synchronized on the instance like setAVLSdkPath, so it cannot overlap a direct setAVLSdkPath
     * call on the same object.
     */
    public final synchronized int initSdk(String sdkPath, String cachePath, String driverName, int licFlag){
        return setAVLSdkPath(sdkPath, "libsecm.so", cachePath, driverName,licFlag);
    }

    /**
     * Each long is narrowed to int before the -1 test, so only its low 32 bits count: 4294967295L
     * becomes -1 and is treated as unset, and 2147483648L reaches the engine as -2147483648. The
     * groups are tested independently in a fixed order, and the native return codes are discarded.
     */
    public final void applyScanLimits(ScanLimits limits) {
        int scanLimitA = (int) limits.getScanLimitA();
        int scanLimitB = (int) limits.getScanLimitB();
        int scanLimitC = (int) limits.getScanLimitC();
        int dexScanA = (int) limits.getDexScanA();
        int dexScanB = (int) limits.getDexScanB();
        int dexScanC = (int) limits.getDexScanC();
        int dexScanD = (int) limits.getDexScanD();
        int opcDexA = (int) limits.getOpcDexScanA();
        int opcDexB = (int) limits.getOpcDexScanB();
        int mapleLimit = (int) limits.getMapleScanLimit();
        int scanLimitExA = (int) limits.getScanLimitExA();
        int scanLimitExB = (int) limits.getScanLimitExB();
        int scanLimitExC = (int) limits.getScanLimitExC();

        // For example, limits A=100, B=-1, C=50 skip setScanLimit entirely rather than sending two
        // of the three values; the later groups are still checked.
        if (scanLimitA != -1 && scanLimitB != -1 && scanLimitC != -1) {
            setScanLimit(scanLimitA, scanLimitB, scanLimitC);
        }
        if (dexScanA != -1 && dexScanB != -1 && dexScanC != -1 && dexScanD != -1) {
            setDEXScanLimit(dexScanA, dexScanB, dexScanC, dexScanD);
        }
        if (opcDexA != -1 && opcDexB != -1) {
            setOpcDEXScanLimit(opcDexA, opcDexB);
        }
        if (mapleLimit != -1) {
            setMapleScanLimit(mapleLimit);
        }
        if (scanLimitExA != -1 && scanLimitExB != -1 && scanLimitExC != -1) {
            setScanLimitEx(scanLimitExA, scanLimitExB, scanLimitExC);
        }
    }

    public final void applyAiParams(EngineParams params) {
        int aiesA = params.getAiesParamA();
        int aiesB = params.getAiesParamB();
        double aierA = params.getAierParamA();
        double aierB = params.getAierParamB();
        double aierC = params.getAierParamC();

        // The int pair is checked on its own, so AIES and AIER values can be applied independently
        // of each other.
        if (aiesA != -1 && aiesB != -1) {
            setAIES(aiesA, aiesB);
        }
        // Comparing bit patterns is an exact test, so only exactly -1.0 counts as unset; a value
        // such as -0.999 or NaN counts as set.
        if (Double.doubleToLongBits(aierA) != Double.doubleToLongBits(-1.0d) && Double.doubleToLongBits(aierB) != Double.doubleToLongBits(-1.0d) && Double.doubleToLongBits(aierC) != Double.doubleToLongBits(-1.0d)) {
            setAIER(aierA, aierB, aierC);
        }
    }

    /**
     * Its static field is created on first access to the holder, which gives getInstance its
     * single lazily built instance.
     */
    public static final class AvlInstanceHolder {
        public static final AVLA instance = new AVLA();

        public static AVLA get() {
            return instance;
        }
    }
}
