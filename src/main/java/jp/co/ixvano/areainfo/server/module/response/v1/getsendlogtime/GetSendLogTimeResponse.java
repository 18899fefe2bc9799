/*
 * Returns a single interval for log transfer and queue processing on top of the BaseResponse
 * status, and declares no constructor, so only the implicit no-argument one exists.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsendlogtime;

import jp.co.ixvano.areainfo.server.module.response.base.BaseResponse;

/**
 * ログ転送・キュー処理実行間隔取得API_v1_出力パラメータ
 */
public class GetSendLogTimeResponse extends BaseResponse {

    /**
     * ログ転送・キュー処理実行間隔
     */
    private Long sendLogTime;

    /**
     * ログ転送・キュー処理実行間隔を取得する。
     *
     * @return ログ転送・キュー処理実行間隔
     */
    public Long getSendLogTime() {
        // Returns null until setSendLogTime has run, since the boxed Long field has no default.
        return sendLogTime;
    }

    /**
     * ログ転送・キュー処理実行間隔を設定する。
     *
     * @param sendLogTime ログ転送・キュー処理実行間隔
     */
    public void setSendLogTime(Long sendLogTime) {
        this.sendLogTime = sendLogTime;
    }
}
