/*
 * Assembles a get-setting response from BaseResponse's code and message plus a global run flag, a
 * send-log time and six nested setting groups: app throughput, module throughput, network change,
 * traffic device, traffic and UDP RTT. The traffic-device group is the
 * GetSettingTrafficDeviceResponse declared in this package; the other groups are imported types.
 * Neither constructor fills any setting, so whoever builds a response sets each group it wants
 * present, and any group left unset reads back as null. Getters hand back the stored references,
 * so later changes to a nested object show through the response.
 */
package jp.co.ixvano.areainfo.server.module.response.v3.getsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingAppThroughputResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingNetworkChangeResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingTrafficResponse;
import jp.co.ixvano.areainfo.server.module.response.v1.getsetting.GetSettingUdpRttResponse;
import jp.co.ixvano.areainfo.server.module.response.v2.getsetting.GetSettingModuleThroughputResponse;

public class GetSettingResponse extends BaseResponse {

    private Boolean allMeasureIsRun;
    private GetSettingAppThroughputResponse appThroughputSetting;
    private GetSettingModuleThroughputResponse moduleThroughputSetting;

    private GetSettingNetworkChangeResponse networkChangeSetting;
    private Long sendLogTime;
    /**
     * Holds the traffic-device interval and run flag. Because it is a separate object, it can be
     * null even when trafficSetting is filled; the two are set independently.
     */
    private GetSettingTrafficDeviceResponse trafficDeviceSetting;
    private GetSettingTrafficResponse trafficSetting;
    private GetSettingUdpRttResponse udpRttSetting;

    public GetSettingResponse(int responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }

    /**
     * Relies on BaseResponse's no-argument constructor, so the response code and message take
     * whatever values that class gives them.
     */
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

    /**
     * Stores the reference it is given, including null, which clears the traffic-device group from
     * the response.
     */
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
