/*
 * Retrofit2-style declarations of the game server's RN endpoints: a kv config request and three
 * list requests sent as GETs with query maps, and two invitation pre-bind requests sent as form
 * POSTs. Each method returns a Call, which the caller executes or enqueues. Some endpoints return
 * the raw body String and others a parsed model, so each v2 and v3 pair differs in return type as
 * well as path.
 */
package com.bytedance.ttgame.rn.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.PreBindResponse;

import java.util.Map;

/**
 * 游戏服务器的 RN 配置、活动、通知与邀请接口
 */
public interface IRnApi {
    /**
     * Each map entry becomes one query parameter; the body is returned unparsed as a String.
     */
    @GET("/gsdk/rn/kv_config")
    Call<String> getKVConfig(@QueryMap Map<String, Object> params);

    @GET("/gsdk/rn/activity/v2/list")
    Call<ActivityListResponse> getActivityListV2(@QueryMap Map<String, Object> params);

    @GET("/gsdk/rn/activity/v3/list")
    Call<String> getActivityListV3(@QueryMap Map<String, Object> params);

    @GET("/gsdk/rn/notify/list")
    Call<NofitfyResponse> getNotifyList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/gsdk/rn/invitation/pre_bind")
    Call<String> invitationPreBind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gsdk/rn/invitation/pre_bind_v2")
    Call<PreBindResponse> invitationPreBindV2(@FieldMap Map<String, String> params);
}
