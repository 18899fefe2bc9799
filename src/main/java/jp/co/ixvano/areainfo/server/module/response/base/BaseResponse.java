package jp.co.ixvano.areainfo.server.module.response.base;

/**
 * Common part of every API response: the result code (ApiResponse.ResultCode) and the error code
 * (ApiResponse.ErrorCode) or a message.
 */
public class BaseResponse {

    /**
     * API結果コード
     */
    private int returnCode;

    /**
     * API異常コード、またはメッセージ
     */
    private String message;

    public BaseResponse(int returnCode, String message) {
        this.returnCode = returnCode;
        this.message = message;
    }

    /**
     * With no arguments, returnCode is 0 and message is null.
     */
    public BaseResponse() {}

    public int getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }
}
