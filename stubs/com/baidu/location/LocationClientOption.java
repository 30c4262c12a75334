// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): the
// settings of a LocationClient. Only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;

    /**
     * These settings are ignored here, and the address is always filled in; the Baidu SDK applies
     * the mode, coordinate type and address flag.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Below 1000 ms the client reports once per start or request, else every scanSpan ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
