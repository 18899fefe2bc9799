/*
 * Retrofit interface for the multipart send_log upload: an "ri" text part and one file part,
 * answered with a SendLogModuleResponse.
 */
package api;

import jp.co.ixvano.areainfo.server.module.response.v1.sendlogmodule.SendLogModuleResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * send_log: uploads one log file.
 */
public interface SendClient {

    @Multipart
    @POST("send_log")
    Call<SendLogModuleResponse> send(@Part("ri") RequestBody ri, @Part MultipartBody.Part file);

    /**
     * Same request as send, with requestId added to the URL as a query parameter rather than sent
     * as a part.
     */
    @Multipart
    @POST("send_log")
    Call<SendLogModuleResponse> sendWithId(@Part("ri") RequestBody ri, @Part MultipartBody.Part file,
                                           @Query("requestId") String requestId);
}
