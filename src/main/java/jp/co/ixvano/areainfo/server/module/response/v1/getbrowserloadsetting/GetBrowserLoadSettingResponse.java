/*
 * Settings response that extends BaseResponse and nests two parts, browser-load settings and
 * UDP-RTT settings. Both stay null until their setters are called.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getbrowserloadsetting;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

public class GetBrowserLoadSettingResponse extends BaseResponse {

    private BrowserLoadSettingResponse browserLoadSetting; // ブラウザ遅延時間測定設定

    private UdpRttSetting udpRttSetting; // UDP-RTT 測定設定

    public BrowserLoadSettingResponse getBrowserLoadSetting() {
        return browserLoadSetting;
    }

    public UdpRttSetting getUdpRttSetting() {
        return udpRttSetting;
    }

    public void setBrowserLoadSetting(BrowserLoadSettingResponse browserLoadSetting) {
        this.browserLoadSetting = browserLoadSetting;
    }

    public void setUdpRttSetting(UdpRttSetting udpRttSetting) {
        this.udpRttSetting = udpRttSetting;
    }


}
