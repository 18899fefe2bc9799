/*
 * Groups the app throughput measurement settings that GetSettingResponse nests under
 * appThroughputSetting: a package name list, an on/off flag, a per-app measurement count limit and
 * an array of log measurement times. It does not extend BaseResponse, so it carries no status of
 * its own.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsetting;

public class GetSettingAppThroughputResponse {

    /**
     * パッケージのリスト
     **/
    private String[] appPackageList;

    /**
     * スループット計測の有無フラグ
     **/
    private Boolean appThroughputIsRun;

    /**
     * アプリ計測での計測本数上限値
     **/
    private Integer appThroughputMeasureLimitNum;

    /**
     * ログ計測時間
     **/
    private Long logMeasureTime[];

    public String[] getAppPackageList() {
        return appPackageList;
    }

    public Boolean getAppThroughputIsRun() {
        return appThroughputIsRun;
    }

    public Integer getAppThroughputMeasureLimitNum() {
        return appThroughputMeasureLimitNum;
    }

    /**
     * The field puts its array brackets after the name, which in Java still makes its type Long[].
     * The array reference is returned as stored, so callers can change its elements in place.
     */
    public Long[] getLogMeasureTime() {
        return logMeasureTime;
    }

    public void setAppPackageList(String[] appPackageList) {
        this.appPackageList = appPackageList;
    }

    public void setAppThroughputIsRun(Boolean appThroughputIsRun) {
        this.appThroughputIsRun = appThroughputIsRun;
    }

    public void setAppThroughputMeasureLimitNum(Integer appThroughputMeasureLimitNum) {
        this.appThroughputMeasureLimitNum = appThroughputMeasureLimitNum;
    }

    public void setLogMeasureTime(Long[] logMeasureTime) {
        this.logMeasureTime = logMeasureTime;
    }
}
