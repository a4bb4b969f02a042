// Stand-in for the AMap location SDK; see AMapLocationClient.
package com.amap.api.location;

/**
 * Interval, location mode and the SDK's other options are absent here.
 */
public class AMapLocationClientOption {
    private boolean onceLocation;
    private boolean needAddress = true;

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }
}
