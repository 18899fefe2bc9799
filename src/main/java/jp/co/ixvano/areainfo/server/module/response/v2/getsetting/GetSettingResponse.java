/*
 * Builds the get-setting response as a BaseResponse that also carries a global run flag, a
 * send-log time and five nested setting objects, one each for app throughput, module throughput,
 * network change, traffic and UDP RTT. The two-argument constructor passes the response code and
 * message to BaseResponse, while the no-argument one leaves them to BaseResponse's own no-argument
 * constructor. All properties start as null and a caller fills them through the setters. The
 * getters return the same nested objects, not copies, so changing one after it is set changes what
 * the response holds.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingAppThroughputResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingNetworkChangeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingTrafficResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingUdpRttResponse;

public class GetSettingResponse extends BaseResponse {

    /**
     * A boxed Boolean, so an unset flag stays null instead of defaulting to false.
     */
    private Boolean allMeasureIsRun;
    private GetSettingAppThroughputResponse appThroughputSetting;
    private GetSettingModuleThroughputResponse moduleThroughputSetting;

    private GetSettingNetworkChangeResponse networkChangeSetting;
    private Long sendLogTime;
    private GetSettingTrafficResponse trafficSetting;
    private GetSettingUdpRttResponse udpRttSetting;

    /**
     * Used when the code and message are known up front; the setting fields are still null
     * afterwards and need their setters.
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

    public GetSettingModuleThroughputResponse getModuleThroughputSetting() {
        return moduleThroughputSetting;
    }

    public GetSettingNetworkChangeResponse getNetworkChangeSetting() {
        return networkChangeSetting;
    }

    public Long getSendLogTime() {
        return sendLogTime;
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

    public void setTrafficSetting(GetSettingTrafficResponse trafficSetting) {
        this.trafficSetting = trafficSetting;
    }

    public void setUdpRttSetting(GetSettingUdpRttResponse udpRttSetting) {
        this.udpRttSetting = udpRttSetting;
    }
}
