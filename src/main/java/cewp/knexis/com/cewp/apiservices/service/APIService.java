/*
 * Retrofit interface for the search endpoints; RestClient creates it and calls the paged
 * getCustomers. A leading slash resolves each path against the host of the base URL and drops any
 * path the base URL has. The Headers annotation adds a max-age header to both search requests.
 */
package cewp.knexis.com.cewp.apiservices.service;

import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIService {
    @GET("/api/user")
    Call<List<User>> users();

    @Headers("Cache-Control: max-age=640000")
    @GET("/android/search")
    Call<List<ApiResponse>> getCustomers(@Query("q")String query, @Query("page") int page);

    @Headers("Cache-Control: max-age=640000")
    @GET("/android/search")
    Call<List<ApiResponse>> getCustomers(@Query("q")String query);

    @POST("/android/search")
    Call<User> createUser(@Body User user);
}
