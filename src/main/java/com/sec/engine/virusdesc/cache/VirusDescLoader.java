/*
 * Looks up a human-readable description for a detection name of the form
 * type/family.variant.subtype[cond1,cond2,...] in Chinese or English. getVirusDescription2 tries
 * four sources in turn: an in-memory LRU cache, the AV engine module, a per-signature text file
 * under the base directory, and finally a description assembled from the per-language common.des,
 * behavior.des and recommend.des JSON files. Each source that yields text stores it in the cache
 * under the parsed key plus the language code, so a later call in the same language returns early.
 * The three common maps are loaded lazily per language under a shared lock, and every file is read
 * through readLockedFile while holding a shared lock.
 */
package com.sec.engine.virusdesc.cache;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.manager.AvEngine;
import com.sec.engine.security.AVLA;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.ThreatClassifier;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewVirDesLoader
 * 类说明：
 * <p>新病毒描述读取器</p>
 */
public final class VirusDescLoader {

    /**
     * Only these two codes are accepted from the SDK setting in currentLanguage; any other value
     * falls through to the device locale.
     */
    public static final String[] LANGUAGES = {"zh", "en"};

    /**
     * Created on the first getInstance call; the AppContext passed to any later call is ignored,
     * so baseDir stays the one from the first caller.
     */
    public static VirusDescLoader instance;

    /**
     * Holds at most 30 entries, since the default LruCache sizeOf counts each entry as 1; keys are
     * the parsed cache key with the language code appended.
     */
    public final LruCache<String, String> cache;

    /**
     * Guards lazy loading and reading of formats, behaviors and recommendations in loadFromFiles.
     */
    public final Object lock = new Object();

    /**
     * Root for both lookup trees: baseDir/<lang>/<type>/<signature> for per-signature files and
     * baseDir/common/<lang>/ for the shared JSON files.
     */
    public final String baseDir;

    /**
     * Keyed by language code; each inner map holds the assembled "Format" template plus the
     * entries from the "des" object of common.des.
     */
    public Map<String, Map<String, String>> formats;

    /**
     * Keyed by language code; each inner map takes a condition token from the detection name to a
     * behavior phrase.
     */
    public Map<String, Map<String, String>> behaviors;

    /**
     * Keyed by language code; each inner map takes a detection type to the closing recommendation
     * text.
     */
    public Map<String, Map<String, String>> recommendations;

    public VirusDescLoader(AppContext sdkModule) {
        // Rejecting null here keeps baseDir from being read off a missing context.
        if (sdkModule == null) {
            throw new IllegalArgumentException("sdkModule is null");
        }
        this.cache = new LruCache<>(30);
        this.baseDir = sdkModule.getPath("kw");
    }

    public static synchronized VirusDescLoader getInstance(AppContext sdkModule) {
        if (instance == null) {
            instance = new VirusDescLoader(sdkModule);
        }
        return instance;
    }

    /**
     * Returns "" for empty or unparseable input, so callers never receive null from the early
     * exits.
     */
    public final String getVirusDescription2(String rawInput) {
        if (TextUtils.isEmpty(rawInput)) {
            return "";
        }

        VirusDescKey key = new VirusDescKey(rawInput);
        // Invalid means the text did not match the pattern, the path had fewer than three
        // dot-separated parts, or no conditions were present; the later steps depend on all of
        // these.
        if (!key.isValid()) {
            return "";
        }

        // cache에서 가져오기
        String description = getFromCache(key.getCacheKey(), currentLanguage());
        if (!TextUtils.isEmpty(description)) {
            return description;
        }

        // AV 엔진에서 가져오기
        description = getFromAvEngine(key);
        if (!TextUtils.isEmpty(description)) {
            return description;
        }

        // 파일에서 가져오기
        String currentLanguage = currentLanguage();
        String viruseDescPath = null;
        if (!TextUtils.isEmpty(this.baseDir) && !TextUtils.isEmpty(currentLanguage)) {
            String type = VirusDescKey.getType(key);
            if (!TextUtils.isEmpty(type)) {
                // For "Trojan/A.b.c[x,y]" with language "en" this builds baseDir/en/Trojan, and
                // the next step appends "A.b.c".
                viruseDescPath = this.baseDir.concat(File.separator)
                        .concat(currentLanguage)
                        .concat(File.separator)
                        .concat(type);
            }
        }
        if (!TextUtils.isEmpty(viruseDescPath)) {
            viruseDescPath = viruseDescPath.concat(File.separator).concat(key.getSignature());
        }
        if (!TextUtils.isEmpty(viruseDescPath)) {
            // A missing file gives "", which lets control fall through to assembling from the
            // common files.
            description = readLockedFile(viruseDescPath);
            if (!TextUtils.isEmpty(description)) {
                putToCache(key.getCacheKey(), currentLanguage, description);
            }
        }
        if (!TextUtils.isEmpty(description)) {
            return description;
        }

        // 根据访信息组装
        return loadFromFiles(key);
    }

    private String getFromAvEngine(VirusDescKey key) {
        String currentLanguage = currentLanguage();
        // The engine expects a numeric language code: 0 for Chinese, 1 for everything else.
        int getVirusDescLanguageCode = !"zh".equals(currentLanguage) ? 1 : 0;
        String rdesc = "";
        AvEngine avEngine = (AvEngine) SdkRegistry.getModule("av");
        if (avEngine == null) {
            return rdesc;
        }
        try {
            // The engine is initialised before the lookup, and the finally block schedules its
            // release even when the lookup throws; any exception is swallowed and leaves rdesc as
            // "".
            avEngine.init();
            rdesc = AVLA.getInstance().getVirusDescription(VirusDescKey.getRawInput(key), getVirusDescLanguageCode);
        } catch (Exception e) {
        } finally {
            avEngine.scheduleRelease();
        }
        if (!TextUtils.isEmpty(rdesc)) {
            putToCache(key.getCacheKey(), currentLanguage, rdesc);
        }
        return rdesc;
    }

    /**
     * Returns "" when there is no base directory, or when any of the three maps for the current
     * language is missing or empty.
     */
    private String loadFromFiles(VirusDescKey key) {
        String description = "";

        // step0: 文件根目录
        if (TextUtils.isEmpty(this.baseDir)) {
            return description;
        }
        // step1: 校验当前系统语言
        final String currentLanguage = currentLanguage();
        if (TextUtils.isEmpty(currentLanguage)) {
            return description;
        }

        // step3: 拼接相关路径
        StringBuilder basePath = new StringBuilder();
        basePath.append(this.baseDir)
                .append(File.separator)
                .append("common")
                .append(File.separator)
                .append(currentLanguage)
                .append(File.separator);

        synchronized (lock) {
            // step4: 读取Format文件
            if (this.formats == null ||  this.formats.get(currentLanguage) == null) {
                Map<String, String> formatDesc = loadFormatMap(basePath.toString().concat("common.des"));
                if (isNotEmpty(formatDesc)) {
                    if (this.formats == null) {
                        this.formats = new ArrayMap<>(1);
                    }
                    this.formats.put(currentLanguage, formatDesc);
                }
            }

            // step5: 读取behavior文件
            if (this.behaviors == null || this.behaviors.get(currentLanguage) == null) {
                Map<String, String> behaviorDesc = loadDescMap(basePath.toString().concat("behavior.des"));
                if (isNotEmpty(behaviorDesc)) {
                    if (this.behaviors == null) {
                        this.behaviors = new ArrayMap<>(1);
                    }
                    this.behaviors.put(currentLanguage, behaviorDesc);
                }
            }

            // step6: 读取recommend文件
            if (this.recommendations == null || recommendations.get(currentLanguage) == null) {
                Map<String, String> recommendDesc = loadDescMap(basePath.toString().concat("recommend.des"));
                if (isNotEmpty(recommendDesc)) {
                    if (this.recommendations == null) {
                        this.recommendations = new ArrayMap<>(1);
                    }
                    this.recommendations.put(currentLanguage, recommendDesc);
                }
            }

            // 组装
            boolean itemAvailable = isNotEmpty(this.formats)
                    && isNotEmpty(this.behaviors)
                    && isNotEmpty(this.recommendations)
                    && isNotEmpty(this.formats.get(currentLanguage))
                    && !TextUtils.isEmpty(this.formats.get(currentLanguage).get("Format"))
                    && isNotEmpty(this.behaviors.get(currentLanguage))
                    && isNotEmpty(this.recommendations.get(currentLanguage));
            if (itemAvailable) {
                description = buildDescription(currentLanguage, key);
            }
        }
        if (!TextUtils.isEmpty(description)) {
            putToCache(key.getCacheKey(), currentLanguage, description);
        }
        return description;
    }

    /**
     * <p>组装病毒描述</p>
     */
    private String buildDescription(String language, VirusDescKey key) {
        Map<String, String> format = this.formats.get(language);

        // Format
        String formatter = format.get("Format");
        // Tail
        String tail = this.recommendations.get(language).get(VirusDescKey.getType(key));
        // Behaviors
        Map<String, String> behaviorDesc = this.behaviors.get(language);
        List<String> behaviorList = new ArrayList<>();
        String[] conditions = VirusDescKey.getConditions(key);
        for (String condition : conditions) {
            final String desc = behaviorDesc.get(condition);
            // Conditions with no phrase in the behavior map are skipped, so unknown tokens are
            // dropped rather than shown.
            if (!TextUtils.isEmpty(desc)) {
                behaviorList.add(desc);
            }
        }

        String description = formatDescription(formatter, tail, behaviorList, language);
        if (TextUtils.isEmpty(description) && format != null) {
            description = format.get(VirusDescKey.getType(key));
            if (TextUtils.isEmpty(description)) {
                String riskLevelName = key.getRiskLevelName();
                if (TextUtils.isEmpty(riskLevelName)) {
                    description = "";
                } else {
                    description = format.get(riskLevelName);
                }
            }
        }
        return description;
    }

    /**
     * <p>获取当前系统的语言，仅支持中文和英文，其他情况均视作英文</p>
     * <p>1. 如果通过SdkSettings.getSdkVersion设置了支持的Sdk语言，那么以sdk的为准</p>
     * <p>2. 如果sdk未设置，那么根据Local.getLanguage()的结果为准</p>
     *
     * @see SdkSettings#getSdkVersion() SdkSettings#getSdkVersion()
     * @see Locale#getLanguage() Local#getLanguage()
     */
    public static String currentLanguage() {
        String language = SdkSettings.getSdkVersion();
        if (!TextUtils.isEmpty(language)) {
            for (String temp : LANGUAGES) {
                if (language.equals(temp)) {
                    return language;
                }
            }
        }
        language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language) || !language.startsWith("zh")) {
            language = "en";
        } else {
            language = "zh";
        }
        return language;
    }

    /**
     * <p>
     * 一个容量为30的缓存，如果超过容量，将会将最久未用的缓存数据清理掉
     *</p>
     *
     * @param key      the cache item key
     * @param language the cache item language
     */
    private String getFromCache(String key, String language) {
        try {
            // LruCache.get returns null on a miss; callers test the result with TextUtils.isEmpty,
            // so null and "" are both treated as a miss.
            return this.cache.get(key.concat(language));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void putToCache(String key, String language, String description) {
        // An empty key is not stored, so it never lands in the cache.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        cache.put(key.concat(language), description);
    }

    public static class VirusDescKey {

        public final String rawInput;
        public String cachedKey;
        public String type;
        public String fullPath;
        public String family;
        public String variant;
        public String subtype;
        public String[] conditions;

        public VirusDescKey(String rawInput) {
            this.rawInput = rawInput;
            // The lazy groups split at the first "/" and the first "[", and the input must end
            // with "]"; "Trojan/A.b.c[x,y]" gives type "Trojan", path "A.b.c" and conditions
            // "x,y".
            final String rex = "^(.+?)/(.+?)\\[(.+?)]$";
            Pattern p = Pattern.compile(rex);
            Matcher matcher = p.matcher(rawInput);
            if (matcher.find() && matcher.groupCount() >= 3) {
                this.type = matcher.group(1);
                String path = matcher.group(2);
                if (!TextUtils.isEmpty(path)) {
                    this.fullPath = path;
                    String[] temp = path.split("\\.");
                    // Parts beyond the third are ignored for family, variant and subtype, but
                    // fullPath keeps the whole path.
                    if (temp.length >= 3) {
                        this.family = temp[0];
                        this.variant= temp[1];
                        this.subtype = temp[2];
                    }
                }
                String conditionString = matcher.group(3);
                if (TextUtils.isEmpty(conditionString)) {
                    return;
                }
                conditions = conditionString.split(",");
            }
        }

        public static String getRawInput(VirusDescKey key) {
            return key.rawInput;
        }

        public static String getType(VirusDescKey key) {
            return key.type;
        }

        public static String[] getConditions(VirusDescKey key) {
            return key.conditions;
        }

        /**
         * if riskLevel is neither 2 nor 3, this result is ""
         */
        public final String getRiskLevelName() {
            // Level 2 maps to "risk", level 3 to "malicious", and any other level to "" so
            // buildDescription skips that fallback.
            int riskLevel = ThreatClassifier.classifyThreat(this.rawInput);
            switch (riskLevel) {
                default:
                    return "";
                case 2:
                    return "risk";
                case 3:
                    return "malicious";
            }
        }

        public final boolean isValid() {
            return !TextUtils.isEmpty(this.rawInput)
                    && !TextUtils.isEmpty(this.type)
                    && !TextUtils.isEmpty(this.family)
                    && !TextUtils.isEmpty(this.variant)
                    && !TextUtils.isEmpty(this.subtype)
                    && (this.conditions != null && this.conditions.length > 0);
        }

        /**
         * Computed once and then reused, with a second check inside the class lock so concurrent
         * first calls build it only once. For type "Trojan", path "A.b.c" and conditions [x, y]
         * the key is "Trojan/A.b.c[x, y]", since Arrays.toString adds brackets and ", "
         * separators.
         */
        public final String getCacheKey() {
            if (TextUtils.isEmpty(this.cachedKey)) {
                synchronized (VirusDescKey.class) {
                    if (TextUtils.isEmpty(this.cachedKey)) {
                        String conditionString = null;
                        if (this.conditions != null && this.conditions.length > 0) {
                            conditionString = Arrays.toString(this.conditions);
                        }
                        if (!TextUtils.isEmpty(conditionString)) {
                            this.cachedKey = this.type.concat("/").concat(this.fullPath).concat(conditionString);
                        } else {
                            this.cachedKey = this.type.concat("/").concat(this.fullPath);
                        }
                    }
                }
            }
            return this.cachedKey;
        }

        /**
         * Only meaningful after isValid has returned true; otherwise family, variant or subtype
         * can be null.
         */
        public final String getSignature() {
            return this.family.concat(".").concat(this.variant).concat(".").concat(this.subtype);
        }

    }

    /**
     * <p>加载描述映射</p>
     */
    public static Map<String, String> loadDescMap(String filePath) {
        // Null is returned only when the file is missing, unreadable or empty; a JSON parse error
        // is logged and yields the map as filled so far, which may be empty.
        String content = readLockedFile(filePath);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<String, String> jsonMap = new ArrayMap<>(1);
        try {
            JSONObject obj = new JSONObject(content);
            Iterator<String> iterator = obj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                jsonMap.put(key, (String) obj.get(key));
            }
        } catch (JSONException e) {
            Logger.logDebugWithThrowable("NewVirDesLoader", "getJsonMap meet exception: ", e);
        }
        return jsonMap;
    }

    /**
     * <p>拼接病毒描述，</p>
     *
     * @param formatter   格式，"前缀格式/分隔符"
     * @param tail        建议描述
     * @param descs       行为描述列表
     * @param curLanguage 语言
     * @return 组装之后的病毒描述信息
     */
    public static String formatDescription(String formatter, String tail, List<String> descs, String curLanguage) {
        String description;
        // The "/" in formatter separates the printf prefix from the separator word, as built by
        // loadFormatMap. With formatter "B%sM%sE/or", descs [d1, d2] and tail T in English, the
        // join is "d1 or d2" and the result is "Bd1 or d2MTE".
        if (!TextUtils.isEmpty(formatter)
                && !TextUtils.isEmpty(tail)
                && !descs.isEmpty()) {
            String[] strArr = formatter.split("/");
            String prefix = strArr[0];
            String sep = strArr[1];
            final StringBuilder builder = new StringBuilder();
            int count = descs.size();
            for (int i = 0; i < count; i++) {
                builder.append(descs.get(i));
                if (i != descs.size() - 1) {
                    // Chinese text gets the separator with no spaces around it.
                    if ("zh".equals(curLanguage)) {
                        builder.append(sep);
                    } else {
                        // 非中文时分隔符两侧加空格
                        builder.append(' ');
                        builder.append(sep);
                        builder.append(' ');
                    }
                }
            }
            // The first %s receives the joined behaviors and the second receives the tail.
            description = String.format(prefix, builder.toString(), tail);
        } else {
            description = "";
        }
        return description;
    }

    public static <K, V> boolean isNotEmpty(Map<K, V> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * <p>读取一个Format标签格式</p>
     * 将before、middle、end、or拼接为 "before%smiddle%send/or" 存入Format键，
     * 并将des中的描述映射合并进结果
     */
    public static Map<String, String> loadFormatMap(String filePath) {
        // Returns null when the file is empty or any of before, middle, end and or is empty. A
        // missing key throws JSONException and leaves an empty map, which loadFromFiles treats as
        // unusable.
        String content = readLockedFile(filePath);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<String, String> result = new ArrayMap<>(1);
        try {
            JSONObject obj = new JSONObject(content);
            String before = obj.getString("before");
            String format = "";
            if (!TextUtils.isEmpty(before)) {
                String middle = obj.getString("middle");
                if (!TextUtils.isEmpty(middle)) {
                    String end = obj.getString("end");
                    if (!TextUtils.isEmpty(end)) {
                        String desc = obj.getString("or");
                        if (!TextUtils.isEmpty(desc)) {
                            format = before
                                    .concat("%s")
                                    .concat(middle)
                                    .concat("%s")
                                    .concat(end)
                                    .concat("/")
                                    .concat(desc);
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(format)) {
                return null;
            }
            result.put("Format", format);
            // If "des" is missing, the exception is caught after Format was stored, so the map
            // returned holds only the template.
            JSONObject descObj = obj.getJSONObject("des");
            Iterator<String> iterator = descObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.put(key, (String) descObj.get(key));
            }
        } catch (JSONException e) {
            Logger.logDebugWithThrowable("NewVirDesLoader", "getJsonMap meet exception: ", e);
        }
        return result;
    }

    public static String readLockedFile(String filePath) {
        File file = new File(filePath);
        // Checked first because opening in "rw" mode would otherwise create an empty file.
        if (!file.exists()) {
            return "";
        }
        FileChannel channel = null;
        RandomAccessFile raf = null;
        FileLock tryLock = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            long startTime = System.currentTimeMillis();
            while (true) {
                try {
                    // 尝试获取共享锁，可以多个读取，不可读写、不可多个写
                    tryLock = channel.tryLock(0L, Long.MAX_VALUE, true);
                    // 没有锁住，且没有到超时，继续等待。
                    if (tryLock != null) {
                        break;
                    }
                    // A null lock is retried every 100 ms until more than 300 ms have passed since
                    // the first attempt; then the loop gives up and the method returns "". An
                    // exception from tryLock is ignored and the attempt is repeated after the same
                    // pause.
                    if (System.currentTimeMillis() - startTime > 300L) {
                        break;
                    }
                } catch (Exception e) {
                    // 忽略，稍后重试
                }
                try {
                    // 锁住了，再等一下
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // 忽略中断
                }
            }
            if (tryLock != null) {
                StringBuilder readContent = new StringBuilder();
                // The buffer is sized to the current file length, at least 1 so an empty file
                // still gets a valid buffer. Each read's backing array is decoded as UTF-8 and
                // appended, and the loop stops when read returns -1.
                ByteBuffer inBuffer = ByteBuffer.allocate(Math.max(1, (int) raf.length()));
                while ((channel.read(inBuffer)) != -1) {
                    readContent.append(new String(inBuffer.array(), Charsets.UTF8));
                    inBuffer.clear();
                }
                return readContent.toString();
            }
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            // 解锁
            if (tryLock != null) {
                try {
                    // The lock is released before the channel and file are closed, and release
                    // errors are ignored so closing still happens.
                    tryLock.release();
                } catch (IOException e) {
                    // 无需处理
                }
            }
            // 关闭Channel
            IOUtils.closeQuietly(channel);
            IOUtils.closeQuietly(raf);
        }
    }

}
