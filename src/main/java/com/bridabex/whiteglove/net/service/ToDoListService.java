package com.bridabex.whiteglove.net.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ToDoListService {
    /**
     * Each path value is placed into the URL as given, so year and month must already be in the
     * form the server expects.
     */
    @GET("ToDoList/{storeNumber}/{year}/{month}")
    Call<ToDoListResult> getToDoList(@Path("storeNumber") String storeNumber,
                                     @Path("year") String year,
                                     @Path("month") String month);
}
