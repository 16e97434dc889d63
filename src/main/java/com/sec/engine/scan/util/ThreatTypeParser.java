/*
 * Converts a threat type string into a NamedCount verdict, or into null when the string is null or
 * empty.
 */
package com.sec.engine.scan.util;

import android.text.TextUtils;

import com.sec.engine.app.info.NamedCount;

public final class ThreatTypeParser {
  private static final String THREAT_TYPE_KNOWN_FALSE = "_KNF";

  // Counts: 3 white, 5 unknown, 2 "_KNF", 4 risk
  public static NamedCount parseThreatType(String threatType) {
    if (TextUtils.isEmpty(threatType)) {
      return null;
    }

    NamedCount apkThreatInfo = new NamedCount();

    if ("w".equalsIgnoreCase(threatType)) {
      apkThreatInfo.setCount(3);
      return apkThreatInfo;
    }

    // The prefix check is case-sensitive, so "white" falls through to the risk case with count 4.
    if (threatType.startsWith("White")) {
      apkThreatInfo.setName(threatType);
      apkThreatInfo.setCount(3);
      return apkThreatInfo;
    }

    if (TextUtils.isEmpty(threatType)
        || "Unknown".equalsIgnoreCase(threatType)
        || "u".equalsIgnoreCase(threatType)) {
      apkThreatInfo.setCount(5);
      return apkThreatInfo;
    }

    // The match is exact and case-sensitive, so "_knf" becomes a named risk with count 4.
    if (TextUtils.equals(threatType, THREAT_TYPE_KNOWN_FALSE)) {
      apkThreatInfo.setCount(2);
      return apkThreatInfo;
    }

    // Any other string is treated as a risk, and the string itself is kept as the name.
    apkThreatInfo.setName(threatType);
    apkThreatInfo.setCount(4);
    return apkThreatInfo;
  }
}
