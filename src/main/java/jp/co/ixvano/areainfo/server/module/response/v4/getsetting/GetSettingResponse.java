/*
 * Assembles a get-setting response from BaseResponse's code and message, a global run flag, a
 * send-log time and seven nested setting groups. Browser load is added alongside app throughput,
 * module throughput, network change, traffic device, traffic and UDP RTT. Browser load is declared
 * in this package, traffic device and module throughput come from the packages imported above, and
 * the rest come from the v1.getsetting package. Every property is a reference or boxed value that
 * starts at null. The setters store what they are given without validation or copying, and the
 * getters return those same references, so a group that is never set reads back as null.
 */
package jp.co.ixvano.areainfo.server.module.response.v4.getsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingAppThroughputResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingNetworkChangeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingTrafficResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingUdpRttResponse;
import jp.co.ixvano.areainfo.server.module.response.v2.getsetting.GetSettingModuleThroughputResponse;
import jp.co.ixvano.areainfo.server.module.response.v3.getsetting.GetSettingTrafficDeviceResponse;

public class GetSettingResponse extends BaseResponse {

    /**
     * Boxed, so it has three states: true, false, and null when never set. Code that reads it as a
     * boolean must check for null first.
     */
    private Boolean allMeasureIsRun;
    private GetSettingAppThroughputResponse appThroughputSetting;
    /**
     * Threshold count and run flag for browser load. It is independent of the other groups, so it
     * may be set or left null on its own.
     */
    private GetSettingBrowserLoadResponse browserLoadSetting;
    private GetSettingModuleThroughputResponse moduleThroughputSetting;
    private GetSettingNetworkChangeResponse networkChangeSetting;
    private Long sendLogTime;
    private GetSettingTrafficDeviceResponse trafficDeviceSetting;
    private GetSettingTrafficResponse trafficSetting;
    private GetSettingUdpRttResponse udpRttSetting;

    /**
     * Passes the code and message to BaseResponse. No setting group is created here, so each must
     * be set after construction.
     */
    public GetSettingResponse(int responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }

    public GetSettingResponse() {
    }

    public Boolean getAllMeasureIsRun() {
        return allMeasureIsRun;
    }

    public GetSettingAppThroughputResponse getAppThroughputSetting() {
        return appThroughputSetting;
    }

    public GetSettingBrowserLoadResponse getBrowserLoadSetting() {
        return browserLoadSetting;
    }

    public GetSettingModuleThroughputResponse getModuleThroughputSetting() {
        return moduleThroughputSetting;
    }

    public GetSettingNetworkChangeResponse getNetworkChangeSetting() {
        return networkChangeSetting;
    }

    public Long getSendLogTime() {
        return sendLogTime;
    }

    public GetSettingTrafficDeviceResponse getTrafficDeviceSetting() {
        return trafficDeviceSetting;
    }

    public GetSettingTrafficResponse getTrafficSetting() {
        return trafficSetting;
    }

    public GetSettingUdpRttResponse getUdpRttSetting() {
        return udpRttSetting;
    }

    public void setAllMeasureIsRun(Boolean allMeasureIsRun) {
        this.allMeasureIsRun = allMeasureIsRun;
    }

    public void setAppThroughputSetting(
            GetSettingAppThroughputResponse appThroughputSetting) {
        this.appThroughputSetting = appThroughputSetting;
    }

    /**
     * Keeps the caller's object, so edits made to it after this call still change the response.
     */
    public void setBrowserLoadSetting(
            GetSettingBrowserLoadResponse browserLoadSetting) {
        this.browserLoadSetting = browserLoadSetting;
    }

    public void setModuleThroughputSetting(
            GetSettingModuleThroughputResponse moduleThroughputSetting) {
        this.moduleThroughputSetting = moduleThroughputSetting;
    }

    public void setNetworkChangeSetting(
            GetSettingNetworkChangeResponse networkChangeSetting) {
        this.networkChangeSetting = networkChangeSetting;
    }

    public void setSendLogTime(Long sendLogTime) {
        this.sendLogTime = sendLogTime;
    }

    public void setTrafficDeviceSetting(
            GetSettingTrafficDeviceResponse trafficDeviceSetting) {
        this.trafficDeviceSetting = trafficDeviceSetting;
    }

    public void setTrafficSetting(GetSettingTrafficResponse trafficSetting) {
        this.trafficSetting = trafficSetting;
    }

    public void setUdpRttSetting(GetSettingUdpRttResponse udpRttSetting) {
        this.udpRttSetting = udpRttSetting;
    }
}
