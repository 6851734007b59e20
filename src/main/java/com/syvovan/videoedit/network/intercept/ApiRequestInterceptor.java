/*
 * Wraps each outgoing request body in a JSON envelope before it continues down the OkHttp chain:
 * the original JSON goes under "_ddata", and a header object built from device, build, channel and
 * user-token details goes under "_hdata". For multipart bodies, only part 0 is parsed and
 * rewrapped, part 1 is carried over, and any later parts are dropped. The server type comes from a
 * "servid" header and defaults to 0. Any failure, such as a body that is not a JSON object or a
 * non-numeric servid, surfaces as an IOException.
 */
package com.syvovan.videoedit.network.intercept;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvovan.commonlib.util.app.SystemUtil;
import com.syvovan.componentlib.manager.ServiceManager;
import com.syvovan.main.helper.DeviceCodeHelper;
import com.valrivel.commonmodel.manager.UserManager;
import com.valrivel.commonmodel.network.retrofit.bean.Hdata;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class ApiRequestInterceptor implements Interceptor {

    private final static String TAG = "ApiRequest";

    private Context mContext;

    public ApiRequestInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // Only the body is replaced; newBuilder keeps the URL and headers, and the rewritten
        // request is what continues down the chain.
        Request request = encrypt(oldRequest);
        return chain.proceed(request);
    }

    @SuppressLint("MissingPermission")
    public Request encrypt(Request request) throws IOException {
        try {

            Gson gson = new Gson();
            JSONObject json=new JSONObject();

            //获取原始的body
            RequestBody requestBody = request.body();

            // The multipart branch returns early, so the plain-body path below runs only for
            // bodies that are not multipart.
            if(requestBody instanceof  MultipartBody)
            {

                MultipartBody multipartBody = (MultipartBody)requestBody;
                // requestBody now points at part 0, so its content type is the one reused for the
                // rebuilt part.
                requestBody = multipartBody.part(0).body();

                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);

                String body=buffer.readString(Charset.forName("utf-8"));

                // An empty part leaves "_ddata" out entirely rather than adding an empty object.
                if(!TextUtils.isEmpty(body))
                {
                    JSONObject jsonSrcData=new JSONObject(body);
                    json.put("_ddata", jsonSrcData);
                }

                //获取服务器类型
                int servtype=0;
                // A missing servid gives 0; a non-numeric value throws NumberFormatException,
                // which the catch turns into IOException.
                if(request.headers().get("servid")!=null)
                    servtype=Integer.parseInt(request.headers().get("servid"));

                Hdata hData=buildHdata(mContext, servtype);
                // Hdata goes through Gson to text and then back into a JSONObject, so it nests as
                // an object rather than as a quoted string.
                json.put("_hdata", new JSONObject(gson.toJson(hData)));

                RequestBody requestDataBody = RequestBody.create(requestBody.contentType(),json.toString()) ;

                // No setType is called, so the builder's default multipart type applies rather
                // than the original body's.
                MultipartBody wrappedMultipartBody = new MultipartBody.Builder()
                                .addPart(MultipartBody.Part.create(requestDataBody))
                                .addPart(multipartBody.part(1))

                                .build();

                return request.newBuilder()
                        .post(wrappedMultipartBody)
                        .build();
            }

            // The whole body is read as UTF-8 text and must parse as a JSON object when it is not
            // empty.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            String jsonSrc=buffer.readString(Charset.forName("utf-8"));
            if(!TextUtils.isEmpty(jsonSrc)) {
                JSONObject jsonSrcData=new JSONObject(jsonSrc);
                json.put("_ddata", jsonSrcData);
            }

            int servtype=0;
            if(request.headers().get("servid")!=null)
                servtype=Integer.parseInt(request.headers().get("servid"));

            Hdata hData=buildHdata(mContext, servtype);
            json.put("_hdata", new JSONObject(gson.toJson(hData)));

            //替换请求的body
            RequestBody wrappedBody = RequestBody.create(requestBody.contentType(), json.toString());

            // post() makes the request a POST whatever its original method was.
            Request newRequest = request.newBuilder()
                    .post(wrappedBody)
                    .build();

            // Logging depends on the "HSKJ" tag being loggable at VERBOSE, yet the lines are
            // written at error level under TAG.
            if (Log.isLoggable("HSKJ", Log.VERBOSE)) {
                Log.e(TAG, request.url().toString());
                Log.e(TAG, json.toString());
            }

            return newRequest;
        } catch (Throwable e) {
            // Catching Throwable turns every failure, errors included, into an IOException, which
            // is the only checked exception intercept may throw.
            throw new IOException(e);
        }
    }

    /**
     * Builds a fresh Hdata on every call, so each request carries current values for the
     * identifiers, build fields, package name, device code, channel and token.
     */
    private Hdata buildHdata(Context context, int servtype) {

        Hdata hData = new Hdata(servtype);

        hData.setAndid(SystemUtil.getAndroidId(context));
        hData.setImei(SystemUtil.getIMEI(context));
        hData.setImsi(SystemUtil.getIMSI(context));
        hData.setMac(SystemUtil.getMac(context));
        hData.setAndserial(Build.SERIAL);
        hData.setMfrs(Build.MANUFACTURER);
        hData.setModel(Build.MODEL);
        hData.setOscode(Build.VERSION.SDK_INT);
        hData.setPkgname(context.getPackageName());
        hData.setDevcode(DeviceCodeHelper.Companion.getInstance().readDeviceCode());
        // The nonce is the current time in milliseconds as decimal text, so two requests made
        // within the same millisecond share it.
        hData.setNoncestr(System.currentTimeMillis() + "");

        hData.setChanno(ServiceManager.Companion.getInstance().getAnalyzeService().getChannelName());

        // The token is read at request time, so a change in the signed-in user shows up on the
        // next request.
        String userToken = UserManager.Companion.getInstance().getToken();
        hData.setUtoken(userToken);

        return hData;
    }
}
