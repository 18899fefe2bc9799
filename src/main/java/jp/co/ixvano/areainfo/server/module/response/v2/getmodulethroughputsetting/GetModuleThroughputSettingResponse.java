/*
 * Wraps the v2 module throughput result as two nested objects. ModuleThroughputSetting carries the
 * same downlink and uplink fields as the v1 response, and UdpRttSetting carries a server URL, a
 * port and an APN name. The outer object and both nested ones extend BaseResponse, so each level
 * carries its own status fields.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getmodulethroughputsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class GetModuleThroughputSettingResponse extends BaseResponse {

    /**
     * 端末ログ計測パラメータ
     */
    private ModuleThroughputSetting moduleThroughputSetting;

    /**
     * パケットロスUDP通信計測パラメータ
     */
    private UdpRttSetting udpRttSetting;

    public GetModuleThroughputSettingResponse(int returnCode, String message) {
        super(returnCode, message);
    }

    public GetModuleThroughputSettingResponse() {
    }

    public ModuleThroughputSetting getModuleThroughputSetting() {
        return moduleThroughputSetting;
    }

    public UdpRttSetting getUdpRttSetting() {
        return udpRttSetting;
    }

    public void setModuleThroughputSetting(ModuleThroughputSetting moduleThroughputSetting) {
        this.moduleThroughputSetting = moduleThroughputSetting;
    }

    public void setUdpRttSetting(UdpRttSetting udpRttSetting) {
        this.udpRttSetting = udpRttSetting;
    }
}
