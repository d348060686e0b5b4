// Stand-in for the game SDK's IRetrofitService implementation (registered in
// META-INF/services): every Retrofit it makes sends real HTTP requests.
package com.bytedance.ttgame.framework.module.network;

import com.bytedance.retrofit2.Retrofit;

public class RetrofitService implements IRetrofitService {
    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
