/*
 * Scan option bundle whose toArray packs the scan mode, category mask and log mask into an int
 * array. On the way it builds a boxed text description of option groups by reflecting over the
 * constants of the option interfaces. The built-once flags and the last log mask are static and
 * shared by every instance: after the first toArray call anywhere, the mode and category text is
 * not built again, and the log group is rebuilt only when an instance's log mask differs from the
 * last one seen.
 */
package com.sec.engine.security;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ScanOptions {
    /**
     * These flags are process-wide and set when their group is first built; only logOptionLogged
     * is ever cleared, by syncLogMask.
     */
    public static boolean scanModeLogged = false;
    public static boolean categoryLogged = false;
    public static boolean outputLogged = false;
    public static boolean rangeLogged = false;
    public static boolean logOptionLogged = false;
    /**
     * Starts at -1 while logMask starts at 2, so the first syncLogMask(true) always records a
     * change; it is read and written under lock.
     */
    public static volatile int lastLogMask = -1;
    public static final Object lock = new Object();
    /**
     * categoryMask defaults to 32767 (the low 15 bits) and logMask to 2; the other masks and
     * timeout start at 0.
     */
    public int categoryMask = 32767;
    public int outputMask;
    public int rangeMask;
    public int scanMode;
    public long timeout;
    public volatile int logMask = 2;

    /**
     * Copies all six instance fields; the static logging state belongs to the class and stays
     * shared.
     */
    public final ScanOptions copy() {
        ScanOptions scanOptions = new ScanOptions();
        scanOptions.scanMode = this.scanMode;
        scanOptions.categoryMask = this.categoryMask;
        scanOptions.logMask = this.logMask;
        scanOptions.outputMask = this.outputMask;
        scanOptions.rangeMask = this.rangeMask;
        scanOptions.timeout = this.timeout;
        return scanOptions;
    }

    public final void setCategoryMask(int categoryMask) {
        this.categoryMask = categoryMask;
    }

    public final void setLogMask(int logMask) {
        this.logMask = logMask;
    }

    /**
     * Index 0 is scanMode, 1 is categoryMask and 2 is the log mask returned by syncLogMask(true);
     * outputMask, rangeMask and timeout are not in the array.
     */
    public final int[] toArray() {
        queryOptionOnce(0);
        queryOptionOnce(1);
        return new int[]{this.scanMode, this.categoryMask, syncLogMask(true)};
    }

    public final long getTimeout() {
        return this.timeout;
    }

    /**
     * Joins the hex forms of scanMode, categoryMask and outputMask with no separator and hashes
     * the result with the native getStringMD5, passing 32; the values 1, 32767 and 0 give
     * "17fff0".
     */
    public final String getOptionsHash() {
        return AVLA.getInstance().getStringMD5(Integer.toHexString(this.scanMode) + Integer.toHexString(this.categoryMask) + Integer.toHexString(this.outputMask), 32);
    }

    // Builds the description of each option group only once (the log group again after its mask changed).
    private void queryOptionOnce(int optionType) {
        String stringBuilder;
        // Each case sets its flag before building, so only the first call for a group produces
        // text and later calls get an empty string; unknown types also get an empty string.
        switch (optionType) {
            case 0:
                if (!scanModeLogged) {
                    scanModeLogged = true;
                    List<Integer> arrayList = new ArrayList<>();
                    // A mode constant equal to this value is left out of the text even when it
                    // shares bits with the mask; the three category values below are excluded the
                    // same way.
                    arrayList.add(Integer.valueOf(16777215));
                    stringBuilder = buildOptionText(0, this.scanMode, arrayList);
                    break;
                }
                stringBuilder = "";
                break;
            case 1:
                if (!categoryLogged) {
                    categoryLogged = true;
                    List<Integer> arrayList = new ArrayList<>();
                    arrayList.add(Integer.valueOf(4143));
                    arrayList.add(Integer.valueOf(15));
                    arrayList.add(Integer.valueOf(32767));
                    stringBuilder = buildOptionText(1, this.categoryMask, arrayList);
                    break;
                }
                stringBuilder = "";
                break;
            case 2:
                if (!outputLogged) {
                    outputLogged = true;
                    stringBuilder = buildOptionText(2, this.outputMask, null);
                    break;
                }
                stringBuilder = "";
                break;
            case 3:
                if (!rangeLogged) {
                    rangeLogged = true;
                    stringBuilder = buildOptionText(3, this.rangeMask, null);
                    break;
                }
                stringBuilder = "";
                break;
            case 4:
                if (!logOptionLogged) {
                    logOptionLogged = true;
                    stringBuilder = buildOptionText(4, this.logMask, null);
                    break;
                }
                stringBuilder = "";
                break;
            default:
                stringBuilder = "";
                break;
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
        }
    }

    public final void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * With refresh false it simply returns logMask. With refresh true it compares against the
     * shared lastLogMask under lock and, on a change, clears logOptionLogged so the log group is
     * built again: masks 2 then 2 build the text once, while 2 then 6 build it twice.
     */
    public final int syncLogMask(boolean refresh) {
        if (refresh) {
            synchronized (lock) {
                if (lastLogMask != this.logMask) {
                    logOptionLogged = false;
                    lastLogMask = this.logMask;

                }
            }
            queryOptionOnce(4);
            return this.logMask;
        }
        return this.logMask;
    }

    /**
     * Maps optionType 0 to 4 to an option interface and a title, and returns an empty string for
     * any other type. Under a title bar it lists, one per line, the name of each int constant that
     * shares at least one bit with mask and is not in exList, then closes the box; mask 5 with
     * constants A=1, B=2 and C=4 lists A and C. Names follow the order getFields returns, which
     * the JDK does not fix.
     */
    public static String buildOptionText(int optionType, int mask, List<Integer> exList) {
        Class cls;
        String str;
        switch (optionType) {
            case 0:
                cls = ScanModeOption.class;
                str = "ScanMode";
                break;
            case 1:
                cls = ScanCategoryOption.class;
                str = "ScanCategoryOption";
                break;
            case 2:
                cls = ScanOutputOption.class;
                str = "ScanOutputOption";
                break;
            case 3:
                cls = ScanRangeOption.class;
                str = "ScanRange";
                break;
            case 4:
                cls = ScanLogOption.class;
                str = "ScanLogOption";
                break;
            default:
                cls = null;
                str = "";
                break;
        }
        if (cls == null) {
            return "";
        }
        try {
            Field[] fields = cls.getFields();
            if (fields == null) {
                return "";
            }
            StringBuilder append = new StringBuilder(160);
            appendTitle(str, append);
            for (Field field : fields) {
                // only public static final constants
                if (field.getModifiers() == 25) {
                    int value = field.getInt(null);
                    if ((exList == null || !exList.contains(Integer.valueOf(value))) && (mask & value) != 0) {
                        String name = field.getName();
                        append.append("\n\u2502            ");
                        append.append(name);
                    }
                }
            }
            append.append("\n\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u251b");
            return append.toString();
        } catch (IllegalAccessException illegalAccessException) {
            return "";
        }
    }

    /**
     * Draws a top bar 68 marks wide with the title set near the middle. The title goes in after
     * the mark where the counter equals (70 - length) / 2, and the counter then jumps by length +
     * 1, so marks plus title stay 68 wide. "ScanMode" (8 chars) gives 32 marks, the title, then 28
     * marks. An empty title adds nothing at all.
     */
    public static void appendTitle(String str, StringBuilder stringBuilder) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        int length = 70 - str.length();
        stringBuilder.append(" \n┏");
        int i = 0;
        while (i < 68) {
            stringBuilder.append('━');
            if (i == length / 2) {
                stringBuilder.append(str);
                i += str.length() + 1;
            } else {
                i++;
            }
        }
        stringBuilder.append('┓');
    }
}
