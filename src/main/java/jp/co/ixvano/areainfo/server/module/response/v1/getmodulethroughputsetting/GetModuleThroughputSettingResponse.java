/*
 * Carries the v1 module throughput settings result: a downlink group and an uplink group, each
 * with a threshold time, a traffic amount and a list of UrlInfo entries, plus one Boolean run flag
 * covering both directions. A caller builds it with either constructor, fills it through the
 * setters and reads it back through the getters. Nothing is computed or checked here. Every field
 * is a boxed type, so a value that was never set reads back as null, not zero or false.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getmodulethroughputsetting;

import java.util.List;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class GetModuleThroughputSettingResponse extends BaseResponse {

    /**
     * 計測閾値（Downlink）
     */
    private Long dlThresholdTime;

    /**
     * トラフィック量（Downlink）
     */
    private Long dlTraffic;

    /**
     * Server上のファイルへのURL（Downlink）
     */
    private List<UrlInfo> dlUrlInfo;

    /**
     * 計測の有無フラグ（Downlink/Uplink）
     */
    private Boolean moduleThroughputIsRun;

    /**
     * 計測閾値(Uplink)
     */
    private Long ulThresholdTime;
    /**
     * トラフィック量(Uplink)
     */
    private Long ulTraffic;

    /**
     * Server上のファイルへのURL（Uplink）
     */
    private List<UrlInfo> ulUrlInfo;

    /**
     * Passes the return code and message straight to the BaseResponse constructor, so an instance
     * built this way holds only the status, with every setting left null until the setters run.
     */
    public GetModuleThroughputSettingResponse(int returnCode, String message) {
        super(returnCode, message);
    }

    public GetModuleThroughputSettingResponse() {
    }

    public Long getDlThresholdTime() {
        return dlThresholdTime;
    }

    public Long getDlTraffic() {
        return dlTraffic;
    }

    public List<UrlInfo> getDlUrlInfo() {
        return dlUrlInfo;
    }

    public Boolean getModuleThroughputIsRun() {
        return moduleThroughputIsRun;
    }

    public Long getUlThresholdTime() {
        return ulThresholdTime;
    }

    public Long getUlTraffic() {
        return ulTraffic;
    }

    public List<UrlInfo> getUlUrlInfo() {
        return ulUrlInfo;
    }

    public void setDlThresholdTime(Long dlThresholdTime) {
        this.dlThresholdTime = dlThresholdTime;
    }

    public void setDlTraffic(Long dlTraffic) {
        this.dlTraffic = dlTraffic;
    }

    /**
     * Stores the caller's list reference as given, with no copy and no null check, so later
     * changes to that list show through getDlUrlInfo; setUlUrlInfo works the same way.
     */
    public void setDlUrlInfo(List<UrlInfo> dlUrlInfo) {
        this.dlUrlInfo = dlUrlInfo;
    }

    public void setModuleThroughputIsRun(Boolean moduleThroughputIsRun) {
        this.moduleThroughputIsRun = moduleThroughputIsRun;
    }

    public void setUlThresholdTime(Long ulThresholdTime) {
        this.ulThresholdTime = ulThresholdTime;
    }

    public void setUlTraffic(Long ulTraffic) {
        this.ulTraffic = ulTraffic;
    }

    public void setUlUrlInfo(List<UrlInfo> ulUrlInfo) {
        this.ulUrlInfo = ulUrlInfo;
    }
}
