package api;

import jp.co.ixvano.areainfo.server.module.response.v1.getsendlogtime.GetSendLogTimeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * get_send_log_time: the time until the next log send.
 */
public interface SendLogTimeClient {

    /**
     * Here ri is a URL query parameter, unlike send_log, where it is a form part.
     */
    @GET("get_send_log_time")
    Call<GetSendLogTimeResponse> getSendLogTime(@Query("ri") String ri);
}
