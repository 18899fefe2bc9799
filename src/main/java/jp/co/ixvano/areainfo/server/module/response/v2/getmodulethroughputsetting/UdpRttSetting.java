/*
 * Holds the UDP round-trip measurement target for the v2 response: a server URL, a server port and
 * an APN name, each null until set.
 */
package jp.co.ixvano.areainfo.server.module.response.v2.getmodulethroughputsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class UdpRttSetting extends BaseResponse {

    /**
     * APN名
     */
    private String apnName;

    /**
     * サーバポート番号
     */
    private Integer serverPort;

    /**
     * サーバURL
     */
    private String serverUrl;

    public UdpRttSetting(int returnCode, String message) {
        super(returnCode, message);
    }

    public UdpRttSetting() {
    }

    public String getApnName() {
        return apnName;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    /**
     * Stores the port as given, null included, with no check that it falls within the 0 to 65535
     * range of a UDP port.
     */
    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
