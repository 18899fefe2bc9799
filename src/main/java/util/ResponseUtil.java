package util;

import retrofit2.Response;

public class ResponseUtil {

    /**
     * A missing response (the call failed) counts as a failure, like an HTTP error status.
     */
    public static boolean isSuccess(Response<?> response) {
        // isSuccessful() is true for HTTP status 200 to 299.
        return response != null && response.isSuccessful();
    }
}
