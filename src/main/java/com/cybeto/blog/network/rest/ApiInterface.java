/*
 * Declares the two Retrofit GET requests for posts: both take page and per_page, and the second
 * also takes categories to restrict the result to one category id.
 */
package com.cybeto.blog.network.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("posts")
    Call<ArticleResponse> getPosts(@Query("page") int page, @Query("per_page") int perPage);

    @GET("posts")
    Call<ArticleResponse> getPosts(@Query("page") int page, @Query("per_page") int perPage,
                                   @Query("categories") int categoryId);
}
