/*
 * Bean for the browser-load part of a settings response: a run flag, a list of URL entries to
 * measure, and a separate count. It holds only plain getters and setters, with no checks or
 * derived values.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getbrowserloadsetting;

import java.util.List;

public class BrowserLoadSettingResponse {

    private Boolean browserLoadIsRun; // ブラウザ遅延時間測定フラグ

    private List<UrlInfo> urlInfo; // 計測URL情報

    /**
     * Not derived from urlInfo, and setUrlInfo does not update it, so whoever fills this response
     * must set both to match.
     */
    private Integer urlInfoSize;

    public Boolean getBrowserLoadIsRun() {
        return browserLoadIsRun;
    }

    public List<UrlInfo> getUrlInfo() {
        return urlInfo;
    }

    public Integer getUrlInfoSize() {
        return urlInfoSize;
    }

    public void setBrowserLoadIsRun(Boolean browserLoadIsRun) {
        this.browserLoadIsRun = browserLoadIsRun;
    }

    public void setUrlInfo(List<UrlInfo> urlInfo) {
        this.urlInfo = urlInfo;
    }

    public void setUrlInfoSize(Integer urlInfoSize) {
        this.urlInfoSize = urlInfoSize;
    }


}
