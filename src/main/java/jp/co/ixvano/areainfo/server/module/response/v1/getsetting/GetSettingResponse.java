/*
 * Assembles the v1 settings result from the BaseResponse status, an overall measurement flag, a
 * maximum log send interval and four nested setting objects: app throughput, network change,
 * traffic, and UDP packet loss with round-trip time. Only this outer object extends BaseResponse;
 * the nested objects are plain holders, so the status appears once, at the top level. Callers
 * create each nested object, fill it and attach it with the matching setter. Any object that is
 * never attached reads back as null from its getter.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class GetSettingResponse extends BaseResponse {

    /**
     * 全計測合計の有無フラグ
     ***/
    private Boolean allMeasureIsRun;

    /**
     * スループット計測の端末パラメータ情報
     ***/
    private GetSettingAppThroughputResponse appThroughputSetting;

    /**
     * ネットワーク変化計測の端末パラメータ情報
     **/
    private GetSettingNetworkChangeResponse networkChangeSetting;

    /**
     * ログ送信間隔Max値
     **/
    private Long sendLogTime;

    /**
     * トラフィック量計測計測の端末パラメータ情報
     **/
    private GetSettingTrafficResponse trafficSetting;

    /**
     * UDPパケットロス・ラウンドトリップ時間計測の端末パラメータ情報
     **/
    private GetSettingUdpRttResponse udpRttSetting;

    /**
     * Passes the status to BaseResponse and leaves every nested setting null, so a response made
     * this way holds no settings until the setters run.
     */
    public GetSettingResponse(int returnCode, String message) {
        super(returnCode, message);
    }

    public GetSettingResponse() {
    }

    public Boolean getAllMeasureIsRun() {
        return allMeasureIsRun;
    }

    public GetSettingAppThroughputResponse getAppThroughputSetting() {
        return appThroughputSetting;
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

    public void setAppThroughputSetting(GetSettingAppThroughputResponse appThroughputSetting) {
        this.appThroughputSetting = appThroughputSetting;
    }

    public void setNetworkChangeSetting(GetSettingNetworkChangeResponse networkChangeSetting) {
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
