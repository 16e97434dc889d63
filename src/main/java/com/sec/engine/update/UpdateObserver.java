package com.sec.engine.update;

import com.sec.engine.upload.reports.BaseReport;

public interface UpdateObserver {

    public void addListener(BaseReport report);

    public void onQueued();
}
