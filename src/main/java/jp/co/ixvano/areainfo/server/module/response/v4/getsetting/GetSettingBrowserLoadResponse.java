/*
 * Pairs a browser-load run flag with a threshold measurement count. Both are nullable, and the
 * setters store any value, including null or a negative count, without checking it.
 */
package jp.co.ixvano.areainfo.server.module.response.v4.getsetting;

public class GetSettingBrowserLoadResponse {

    private Boolean browserLoadIsRun;
    private Integer thresholdMeasurementCount;

    public Boolean getBrowserLoadIsRun() {
        return browserLoadIsRun;
    }

    public Integer getThresholdMeasurementCount() {
        return thresholdMeasurementCount;
    }

    public void setBrowserLoadIsRun(Boolean browserLoadIsRun) {
        this.browserLoadIsRun = browserLoadIsRun;
    }

    public void setThresholdMeasurementCount(Integer thresholdMeasurementCount) {
        this.thresholdMeasurementCount = thresholdMeasurementCount;
    }
}
