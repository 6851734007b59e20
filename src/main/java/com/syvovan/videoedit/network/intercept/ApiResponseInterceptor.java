/*
 * Encrypts each outgoing request body with EncryptUtils, proceeds, and then decrypts the response
 * body, all within one intercept call. In a multipart request, part 0 is encrypted into a form
 * field named "_sdata" and part 1 is kept; any other body is replaced entirely by its ciphertext.
 * Responses outside the successful range pass through untouched.
 */
package com.syvovan.videoedit.network.intercept;

import android.util.Log;

import com.syvovan.commonlib.util.secret.EncryptUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class ApiResponseInterceptor implements Interceptor {
    private final static String TAG = "ApiResponse";

    public ApiResponseInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Request request = encrypt(oldRequest);
        // The response that gets decrypted is the server's answer to the encrypted request built
        // just above.
        Response response = chain.proceed(request);
        return decrypt(response);
    }



    private Response decrypt(Response response) throws IOException {
        //解密返回结果

        if(!response.isSuccessful())return response;

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Asking for Long.MAX_VALUE bytes loads the whole body into the source's buffer before it
        // is read.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        // The platform default charset, used only when the response declares none.
        Charset defaultCharset = Charset.defaultCharset();

        MediaType contentType = responseBody.contentType();
        Charset charset = defaultCharset;
        if (contentType != null) {
            // A charset declared in the content type takes precedence; otherwise the platform
            // default is used.
            charset = contentType.charset(defaultCharset);
        }

        // Reading from a clone leaves the source buffer's bytes where they are.
        String resultString = buffer.clone().readString(charset);
        String decryptString= EncryptUtils.Decrypt(resultString);
        // The new body keeps the original content type, though its text is now the decrypted
        // result.
        responseBody = ResponseBody.create(contentType, decryptString);
        response = (response.newBuilder()).body(responseBody).build();

        if (Log.isLoggable("HSKJ", Log.VERBOSE))
        Log.e(TAG, decryptString);

        return response;
    }

    public Request encrypt(Request request)throws IOException
    {
        //获取原始的body
        RequestBody body = request.body();

        if(body instanceof  MultipartBody)
        {

            MultipartBody multipartBody = (MultipartBody)body;
            body = multipartBody.part(0).body();

            Buffer buffer = new Buffer();
            body.writeTo(buffer);

            String srcString=buffer.readString(Charset.forName("utf-8"));

            String encryptedString= EncryptUtils.Encrypt(srcString);

            // Unlike the plain path, the multipart result is set to FORM type and the ciphertext
            // becomes a named form field.
            MultipartBody encryptedMultipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("_sdata", encryptedString)
                    .addPart(multipartBody.part(1))
                    .build();

            return request.newBuilder()
                    .post(encryptedMultipartBody)
                    .build();
        }



        Buffer buffer = new Buffer();
        body.writeTo(buffer);

        String srcString=buffer.readString(Charset.forName("utf-8"));

        String encryptedString= EncryptUtils.Encrypt(srcString);

        //替换请求的body
        RequestBody encryptedBody = RequestBody.create(body.contentType(), encryptedString);

        return request.newBuilder()
                .post(encryptedBody)
                .build();
    }
}
