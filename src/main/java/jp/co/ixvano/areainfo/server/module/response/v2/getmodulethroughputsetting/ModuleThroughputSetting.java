/*
 * Holds the downlink and uplink throughput settings nested in the v2 response. For each direction
 * it keeps a threshold time, a traffic amount and a list of UrlInfo entries taken from the v1
 * package, plus one run flag for both directions. Its fields, types and accessors match the v1
 * GetModuleThroughputSettingResponse one for one, but the two classes share no code, so a field
 * added to one does not appear in the other.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getmodulethroughputsetting;

import java.util.List;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getmodulethroughputsetting.UrlInfo;

public class ModuleThroughputSetting extends BaseResponse {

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
     * 計測閾値（Uplink）
     */
    private Long ulThresholdTime;

    /**
     * トラフィック量（Uplink）
     */
    private Long ulTraffic;

    /**
     * Server上のファイルへのURL（Uplink）
     */
    private List<UrlInfo> ulUrlInfo;

    /**
     * Forwards the status to BaseResponse, giving this nested object a return code and message
     * separate from those of the outer response.
     */
    public ModuleThroughputSetting(int returnCode, String message) {
        super(returnCode, message);
    }

    public ModuleThroughputSetting() {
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
     * Keeps the given list reference without copying it or checking for null; setUlUrlInfo does
     * the same.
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
