/*
 * Builds Retrofit clients for the log API from the module_api_url string resource, with Gson for
 * JSON bodies.
 */
package client;

import android.content.Context;

import com.lanvivel.speedtest.R;

import api.SendClient;
import api.SendLogTimeClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients of the log API, whose base URL is the module_api_url setting.
 */
public class ClientFactory {

    /**
     * A new Retrofit instance is built for each client requested; nothing is cached between calls.
     */
    private static Retrofit create(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.module_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Client for the send_log upload.
     */
    public static SendClient sendClient(Context context) {
        return create(context).create(SendClient.class);
    }

    public static SendLogTimeClient sendLogTimeClient(Context context) {
        return create(context).create(SendLogTimeClient.class);
    }
}
