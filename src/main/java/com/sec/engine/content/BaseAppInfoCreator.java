/*
 * Android Parcelable creator that rebuilds a BaseAppInfo through its Parcel constructor and
 * allocates typed BaseAppInfo arrays for Android's parceling.
 */
package com.sec.engine.content;

import android.os.Parcel;
import android.os.Parcelable;

public final class BaseAppInfoCreator implements Parcelable.Creator<BaseAppInfo> {
    @Override
    public final BaseAppInfo createFromParcel(Parcel parcel) {
        return new BaseAppInfo(parcel);
    }

    @Override
    public final BaseAppInfo[] newArray(int i) {
        return new BaseAppInfo[i];
    }
}
