/*
 * Holds the single network change measurement flag that GetSettingResponse nests under
 * networkChangeSetting. It has no status fields, and the flag stays null until it is set.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsetting;

public class GetSettingNetworkChangeResponse {

    /**
     * ネットワーク変化計測有無フラグ
     */
    private Boolean networkChangeIsRun;

    public Boolean getNetworkChangeIsRun() {
        return networkChangeIsRun;
    }

    public void setNetworkChangeIsRun(Boolean networkChangeIsRun) {
        this.networkChangeIsRun = networkChangeIsRun;
    }
}
