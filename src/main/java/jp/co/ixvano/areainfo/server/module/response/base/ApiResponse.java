/*
 * Holds API constants only: integer result codes for success or failure, and string error codes
 * that name the failure cause.
 */
package jp.co.ixvano.areainfo.server.module.response.base;

public class ApiResponse {

    /**
     * API結果コード
     */
    public static interface ResultCode {

        public static final int RESULT_OK = 0;

        public static final int RESULT_NG = 1;
    }

    /**
     * API異常コード
     */
    public static interface ErrorCode {

        /**
         * Codes are six-character strings; callers compare them as text.
         */
        public static final String SYSTEM_ERROR = "E99999";

        public static final String LACK_PARAMETER = "E01001";

        public static final String INVALID_PARAMETER = "E01002";

        public static final String DB_ERROR = "E03001";

    }

}
