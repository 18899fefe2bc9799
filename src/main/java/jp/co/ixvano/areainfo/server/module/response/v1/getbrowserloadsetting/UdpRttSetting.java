/*
 * UDP-RTT server settings: an APN name, a server port and the server URL or IP address. Because it
 * extends BaseResponse, it can also carry a code and message through the two-argument constructor.
 * The no-argument constructor leaves all three fields null.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getbrowserloadsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class UdpRttSetting extends BaseResponse {

    private String apnName; // udp-rtt測定用ＡＰＮ名

    /**
     * A wrapper type, so it reads as null until setServerPort is called.
     */
    private Integer serverPort; // udp-rtt計測サーバ用ポート番号

    private String serverUrl;// udp-rtt計測サーバのURLまたはIPアドレス

    public UdpRttSetting(int code, String message) {
        super(code, message);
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

    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }



}
