/*
 * Returns one log time value alongside the BaseResponse status for the module log API.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.sendlogmodule;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

/**
 * 端末ログ取得API_出力パラメータ
 */
public class SendLogModuleResponse extends BaseResponse {

    /**
     * ログ計測時間
     */
    private Long sendLogTime;

    /**
     * Hands the code and message to BaseResponse; sendLogTime stays null until setSendLogTime is
     * called.
     */
    public SendLogModuleResponse(int code, String message) {
        super(code, message);
    }

    public SendLogModuleResponse() {
    }

    /**
     * ログ計測時間を取得する。
     *
     * @return ログ計測時間
     */
    public Long getSendLogTime() {
        return sendLogTime;
    }

    /**
     * ログ計測時間を設定する。
     *
     * @param sendLogTime ログ計測時間
     */
    public void setSendLogTime(Long sendLogTime) {
        this.sendLogTime = sendLogTime;
    }
}
