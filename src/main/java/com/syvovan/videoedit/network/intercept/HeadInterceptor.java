/*
 * Adds the app version name and code, two fixed values and a timestamp in seconds as headers to
 * every outgoing request, then passes it on.
 */
package com.syvovan.videoedit.network.intercept;

import android.content.Context;
import android.os.Build;

import com.syvovan.commonlib.util.app.AppInfoUtils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadInterceptor implements Interceptor {

    public static final String UNKNOWN = "UNKNOWN";
    private  Context context;

    public HeadInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        String deviceNo;
        if(Build.SERIAL.equals(UNKNOWN) ) {
            if(Build.ID.equals(UNKNOWN)){
                deviceNo = getRandomString();
            } else {
                deviceNo = Build.ID;
            }

        } else {
            deviceNo = Build.SERIAL;
        }

        Request originalRequest = chain.request();

        Request.Builder builder = originalRequest.newBuilder();

        // addHeader appends, so a header of the same name already on the request stays and a
        // second value is added.
        builder.addHeader("vcode", AppInfoUtils.getVersionName(context))
                .addHeader("bcode", AppInfoUtils.getVersionCode(context) + "")
                .addHeader("appid", "17")
                .addHeader("ptype", "1")
                .addHeader("timestamp", (int) (System.currentTimeMillis() / 1000) + "");

        Request request = builder.build();


        return chain.proceed(request);
    }

    private static String getRandomString() {
        Random random = new Random();
        //0x 0061 -- 0x 007a --> a-z
        //0x 0030 -- 0x0039 --> 0-9
        StringBuilder sb = new StringBuilder();
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i=0; i<10; i++){
            int index = random.nextInt(36);
            sb.append(str.charAt(index));
        }
        return sb.toString();
    }
}
