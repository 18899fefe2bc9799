package jp.co.ixvano.areainfo.server.module.response.base;

/**
 * Common part of every API response: the result code (ApiResponse.ResultCode) and the error code
 * (ApiResponse.ErrorCode) or reason.
 */
public class BaseResponse {

    /**
     * API結果コード
     */
    private int resultCode;

    /**
     * API異常コード
     */
    private String errorCode;

    public BaseResponse(int resultCode, String errorCode) {
        this.resultCode = resultCode;
        this.errorCode = errorCode;
    }

    public BaseResponse() {}

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
