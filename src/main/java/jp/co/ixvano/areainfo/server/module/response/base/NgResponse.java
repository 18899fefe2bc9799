/*
 * Failure response passing a code and reason to BaseResponse, or defaults.
 */
package jp.co.ixvano.areainfo.server.module.response.base;

public class NgResponse extends BaseResponse {
    public NgResponse(int resultCode, String reason) {
        super(resultCode, reason);
    }

    public NgResponse() {}

}
