/*
 * Holds one file's cloud risk verdict, which fromJson builds from JSON; the path and time are
 * filled in later through setters. The threat name and type come from parsing riskName with
 * ThreatTypeParser. The level comes from riskLevel, and disposals come from an array of
 * colon-separated integer pairs.
 */
package com.sec.engine.cloud.result;

import android.text.TextUtils;

import com.sec.engine.app.info.NamedCount;
import com.sec.engine.scan.util.ThreatTypeParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud scan result for a file.
 */
public final class RiskResult {

    public String path;
    public int riskType;
    public long time;

    public String riskName;
    public int riskLevel;
    public List<Disposal> disposals;

    public final String getPath() {
        return path;
    }

    public final int getRiskType() {
        return riskType;
    }

    public final long getTime() {
        return time;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public static RiskResult fromJson(JSONObject json) {
        RiskResult result = new RiskResult();

        NamedCount threat = ThreatTypeParser.parseThreatType(json.optString("riskName"));
        // When the parser returns null, riskName stays null and riskType stays 0.
        if (threat != null) {
            result.riskName = threat.getName();
            result.riskType = threat.getCount();
        }

        // optInt yields 0 when riskLevel is missing or not numeric.
        result.riskLevel = json.optInt("riskLevel");
        result.disposals = parseDisposals(json.optJSONArray("disposal"));

        return result;
    }

    public static List<Disposal> parseDisposals(JSONArray disposalArray) {
        // A missing or empty array gives null rather than an empty list, so callers must check
        // disposals for null.
        if (disposalArray == null || disposalArray.length() == 0) {
            return null;
        }
        List<Disposal> list = new ArrayList<>(disposalArray.length());
        for (int i = 0; i < disposalArray.length(); i++) {
            String entry = disposalArray.optString(i);
            // An entry must be exactly one type and one count around a colon. For example, "2:5"
            // gives type 2 and count 5. "2:5:1" fails the length check, and "a:5" is dropped by
            // the NumberFormatException catch.
            if (TextUtils.isEmpty(entry) || !entry.contains(":")) {
                continue;
            }
            String[] parts = entry.split(":");
            if (parts.length != 2) {
                continue;
            }
            Disposal disposal = new Disposal();
            try {
                disposal.setDisposalType(Integer.parseInt(parts[0]));
                disposal.setDisposalCount(Integer.parseInt(parts[1]));
                list.add(disposal);
            } catch (NumberFormatException e) {
                e.getMessage();
            }
        }
        return list;
    }
}
