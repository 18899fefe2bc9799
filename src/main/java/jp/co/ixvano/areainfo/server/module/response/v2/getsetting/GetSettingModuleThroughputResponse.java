/*
 * Carries four nullable module-throughput settings: a run flag, a server time, and separate
 * downlink and uplink threshold measurement counts. Each getter returns its field as stored, and
 * each setter replaces it without checks, so a field that was never set reads back as null rather
 * than false or zero.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getsetting;

public class GetSettingModuleThroughputResponse {

    private Integer dlThresholdMeasurementCount;
    private Boolean moduleThroughputIsRun;
    private Long serverTime;

    /**
     * Set independently of the downlink count, so a response may carry one count and leave the
     * other null.
     */
    private Integer ulThresholdMeasurementCount;

    public Integer getDlThresholdMeasurementCount() {
        return dlThresholdMeasurementCount;
    }

    public Boolean getModuleThroughputIsRun() {
        return moduleThroughputIsRun;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public Integer getUlThresholdMeasurementCount() {
        return ulThresholdMeasurementCount;
    }

    public void setDlThresholdMeasurementCount(
            Integer dlThresholdMeasurementCount) {
        this.dlThresholdMeasurementCount = dlThresholdMeasurementCount;
    }

    public void setModuleThroughputIsRun(Boolean moduleThroughputIsRun) {
        this.moduleThroughputIsRun = moduleThroughputIsRun;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public void setUlThresholdMeasurementCount(
            Integer ulThresholdMeasurementCount) {
        this.ulThresholdMeasurementCount = ulThresholdMeasurementCount;
    }
}
