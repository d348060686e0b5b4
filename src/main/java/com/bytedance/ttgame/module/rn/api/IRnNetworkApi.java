/*
 * Declares three HTTP calls that each return the raw response body as a String: a form-encoded
 * POST, a GET with query parameters, and a POST with a JSON body. Each call takes the full target
 * URL at call time through @Url, so the interface has no fixed paths. Each call also takes a flag
 * bound to @AddCommonParam, a header list, and an @ExtraInfo object passed through to the client.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import app.main.CommonHeader;
import app.main.JsonBody;

import java.util.List;
import java.util.Map;

public interface IRnNetworkApi {
    /**
     * Fields in map are sent form-encoded in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST
    Call<String> getRequestPost(@AddCommonParam boolean addCommonParam, @Url String url,
                                @HeaderList List<CommonHeader> headers, @FieldMap Map<String, String> map,
                                @ExtraInfo Object object);

    /**
     * Entries in map are appended to the URL as query parameters; the parameter order here differs
     * from the POST variants, with the map before the headers.
     */
    @GET
    Call<String> getRequestGet(@AddCommonParam boolean addCommonParam, @Url String url,
                                   @QueryMap Map<String, String> map, @HeaderList List<CommonHeader> list,
                                   @ExtraInfo Object object);

    /**
     * Sends body as the request body with no form encoding.
     */
    @POST
    Call<String> getRequestPostJSON(@AddCommonParam boolean addCommonParam, @Url String url, @HeaderList List<CommonHeader> headers,
                                @Body JsonBody body, @ExtraInfo Object object);
}
