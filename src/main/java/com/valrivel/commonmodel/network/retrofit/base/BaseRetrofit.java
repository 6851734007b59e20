/*
 * Builds a Retrofit instance from a base URL given by the subclass and a client chosen in
 * getOkHttpClient. Gson converts response bodies. Two call adapter factories are registered, and
 * Retrofit asks them in registration order, so the LiveData one is tried before the direct one.
 * Each call to createRetrofit builds a new instance.
 */
package com.valrivel.commonmodel.network.retrofit.base;

import com.valrivel.commonmodel.network.retrofit.DirectCallAdapterFactory;
import com.valrivel.commonmodel.network.retrofit.LiveDataCallAdapterFactory;
import com.valrivel.commonmodel.network.retrofit.NetworkManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit基础类
 */
public abstract class BaseRetrofit {

    /**
     * 创建Retrofit
     */
    public Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getBaseURL())
                .client(getOkHttpClient())
                // 添加Gson转换器,可以理解为将服务器json数据-->Java Bean格式
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .addCallAdapterFactory(new DirectCallAdapterFactory());
        // Retrofit's baseUrl throws for a malformed URL, and a base URL that has a path must end
        // in a slash.
        return builder.build();
    }

    /**
     * 请求地址Url
     */
    public abstract String getBaseURL();

    /**
     * 创建OkHttpClient
     *
     * @return OkHttpClient
     */
    private OkHttpClient getOkHttpClient() {
        // NetworkManager.onNetworkNoticeListener must be set before this point, because it is
        // dereferenced with no null check. A client returned by the listener is used as it is,
        // without the timeouts below.
        if (null != NetworkManager.onNetworkNoticeListener.getOkHttpClient()) {
            return NetworkManager.onNetworkNoticeListener.getOkHttpClient();
        } else {
            // Fallback client with 120-second connect and read timeouts.
            return new OkHttpClient().newBuilder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Each request is rebuilt from its own builder with no changes and
                            // passed on down the chain.
                            return chain.proceed(chain.request().newBuilder()
                                    .build());
                        }
                    })
                    .build();
        }
    }
}
