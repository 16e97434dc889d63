package com.sec.engine.util;

/**
 * Danger rank of a virus name from its category prefix: 0 clean or white-listed, 1 adware, 2 risk ware
 * ("Risk/", "RiskWare", "G-Ware", "PornWare", "Tool"), 3 malicious (Trojan and every other category).
 */
public final class ThreatClassifier {
    private static final String[] RISK = {"Risk/", "RiskWare", "G-Ware", "PornWare", "Tool"};

    private ThreatClassifier() {
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static int classifyThreat(String virusName) {
        if (virusName == null || virusName.isEmpty() || startsWithIgnoreCase(virusName, "White")) {
            return 0;
        }
        if (startsWithIgnoreCase(virusName, "AdWare")) {
            return 1;
        }
        for (String prefix : RISK) {
            if (startsWithIgnoreCase(virusName, prefix)) {
                return 2;
            }
        }
        return 3;
    }
}
