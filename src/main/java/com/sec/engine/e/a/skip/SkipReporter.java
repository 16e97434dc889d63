package com.sec.engine.e.a.skip;

import com.sec.engine.log.upload.LogSender;
import com.sec.engine.report.ReportCodec;

/**
 * 跳过事件上报门面
 */
public final class SkipReporter {

    /**
     * 记录跳过事件日志并上传
     * @param sigVersion 特征库版本号
     * @param formatVersion 格式版本
     * @param payload 以分号连接的字段
     * @param timestamp 事件时间戳
     */
    public static void reportSkip(String sigVersion, int formatVersion, String payload, long timestamp) {
        SkipScanner.logSkipEvent(sigVersion, formatVersion, payload, timestamp);

        // 编码消息并提交到日志上传队列
        String encoded = ReportCodec.encodeMessage(sigVersion, formatVersion, payload, timestamp);
        LogSender.saveLog(1, encoded);
    }

}
