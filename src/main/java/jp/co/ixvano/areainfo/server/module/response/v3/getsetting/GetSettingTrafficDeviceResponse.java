/*
 * Pairs a traffic-device measurement interval with a run flag. Both are nullable wrappers, so an
 * unset interval reads as null, and unboxing it into an int throws a NullPointerException.
 */
package jp.co.ixvano.areainfo.server.module.response.v3.getsetting;

public class GetSettingTrafficDeviceResponse {

    private Integer trafficDeviceInterval;
    private Boolean trafficDeviceIsRun;

    public Integer getTrafficDeviceInterval() {
        return trafficDeviceInterval;
    }

    public Boolean getTrafficDeviceIsRun() {
        return trafficDeviceIsRun;
    }

    public void setTrafficDeviceInterval(Integer trafficDeviceInterval) {
        this.trafficDeviceInterval = trafficDeviceInterval;
    }

    public void setTrafficDeviceIsRun(Boolean trafficDeviceIsRun) {
        this.trafficDeviceIsRun = trafficDeviceIsRun;
    }
}
