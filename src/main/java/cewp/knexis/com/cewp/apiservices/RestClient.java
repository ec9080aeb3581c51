/*
 * Builds one shared Retrofit client for the search API and runs customer searches asynchronously,
 * handing the results to a registered ResultReadyCallback. The constructor sets up Gson, an OkHttp
 * client whose network interceptor rewrites Cache-Control on responses, and a callback executor
 * that posts onto the main Looper, so callback methods run on the UI thread. Callers take the
 * instance from getInstance, call setCallback, then getCustomers. The query string goes back with
 * every result or failure, so a listener can match replies to searches.
 */
package cewp.knexis.com.cewp.apiservices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.Search;
import cewp.knexis.com.cewp.apiservices.model.User;
import cewp.knexis.com.cewp.apiservices.service.APIService;
import cewp.knexis.com.cewp.ui.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Read from the cewp.base_url system property, with a fixed default when the property is
     * unset; Retrofit and getProfileUrl both build on it.
     */
    private static final String BASE_URL = System.getProperty("cewp.base_url", "https://cewp.example");

    private static RestClient instance = null;

    private ResultReadyCallback callback;
    List<User> users = null;
    List<ApiResponse> apiResponses = null;
    boolean success = false;
    public interface ResultReadyCallback {
        void resultReady(List<ApiResponse> mApiResponses, String query);
        void resultFailed(String error, String query);

    }
    /**
     * Runs as a network interceptor, so it sees the server's responses, logs their original
     * Cache-Control value and replaces it with must-revalidate in the response passed back up the
     * chain.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            Log.d("", "Cache-Control " + originalResponse.header("Cache-Control"));
            return originalResponse.newBuilder()
                    .header("Cache-Control", "must-revalidate")
                    .build();
        }
    };

    private APIService service;

    public RestClient() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory()).serializeNulls()
                .create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR).build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .build();

        // Create the API service from Retrofit
        service = retrofit.create(APIService.class);
    }

    /**
     * enqueue returns at once, so the returned list is whatever an earlier response stored in
     * apiResponses, which is null before the first one; the real result arrives through
     * callback.resultReady. setCallback must be called before the reply arrives, because both
     * handlers call callback directly.
     */
    public List<ApiResponse> getCustomers(final Search search, int page){
        Log.d(TAG, "search for "+search.getQ()+" on page "+page);
        retrofit2.Call<List<ApiResponse>> searchCall = service.getCustomers(search.getQ(), page);
        searchCall.enqueue(new retrofit2.Callback<List<ApiResponse>>() {
            @Override
            public void onResponse(retrofit2.Call<List<ApiResponse>> call, retrofit2.Response<List<ApiResponse>> response) {
                // Retrofit gives a null body for a non-2xx reply, and that null is still passed to
                // resultReady.
                apiResponses = response.body();
                callback.resultReady(apiResponses, search.getQ());

            }

            @Override
            public void onFailure(retrofit2.Call<List<ApiResponse>> call, Throwable t) {
                try {
                    callback.resultFailed("Sorry an error occurred", search.getQ());
                    Log.e("REST", t.getMessage());
                }catch (Exception ex){

                }
            }
        });
        return apiResponses;
    }

    public void setCallback(ResultReadyCallback callback){
        this.callback = callback;
    }

    public static String getProfileUrl(String asset){
        return BASE_URL+"/"+asset;
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static RestClient getInstance(){
        if (instance == null)
            instance = new RestClient();

        return instance;
    }
}
