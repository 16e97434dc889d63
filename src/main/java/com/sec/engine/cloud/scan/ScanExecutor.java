/*
 * Contract for scanning a batch of app sessions and returning the processed list.
 */
package com.sec.engine.cloud.scan;

import com.sec.engine.app.info.AppSession;

import java.util.List;

public interface ScanExecutor {

    List<AppSession> scanBatch(List<AppSession> scanList);

}
