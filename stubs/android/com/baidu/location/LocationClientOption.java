// Stand-in for the Baidu Location SDK's LocationClientOption: the settings LocationClient reads.
package com.baidu.location;

/**
 * Only coorType and scanSpan are readable outside; other settings sit in private fields without
 * getters, so unlike the Baidu SDK, where setIsNeedAddress adds addresses to fixes, they change
 * nothing.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "gcj02";
    int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;
    private LocationMode locationMode;
    private boolean ignoreKillProcess = true;
    private boolean isNeedLocationDescribe;
    private boolean isNeedLocationPoiList;
    private boolean openAutoNotifyMode;
    private int autoNotifyMinTime;
    private int autoNotifyMinDistance;
    private int autoNotifySensitivity;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setOpenAutoNotifyMode() {
        openAutoNotifyMode = true;
    }

    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        openAutoNotifyMode = true;
        autoNotifyMinTime = minTimeInterval;
        autoNotifyMinDistance = minDistance;
        autoNotifySensitivity = sensitivity;
    }
}
