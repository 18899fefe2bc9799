/*
 * Holds the traffic measurement settings nested in GetSettingResponse: an on/off flag and an
 * Integer measurement interval. This class neither fixes the interval's unit nor checks its range.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsetting;

public class GetSettingTrafficResponse {

    /**
     * トラフィック量の計測間隔時間
     **/
    private Integer trafficInterval;

    /**
     * トラフィック量の計測有無フラグ
     **/
    private Boolean trafficIsRun;

    public Integer getTrafficInterval() {
        return trafficInterval;
    }

    public Boolean getTrafficIsRun() {
        return trafficIsRun;
    }

    public void setTrafficInterval(Integer trafficInterval) {
        this.trafficInterval = trafficInterval;
    }

    public void setTrafficIsRun(Boolean trafficIsRun) {
        this.trafficIsRun = trafficIsRun;
    }
}
