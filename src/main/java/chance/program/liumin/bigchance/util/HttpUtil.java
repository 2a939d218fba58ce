/*
 * Sends asynchronous HTTP POST requests through OkHttp in three forms: a multipart form with a
 * username and an image file, a JSON string passed through DesUtil.encode, or a multipart image
 * upload tagged with GlobalName.username. Every method only builds the request and enqueues it.
 * Results therefore reach the caller's Callback later instead of being returned. The first two
 * methods share one static client, and the upload method builds its own.
 */
package chance.program.liumin.bigchance.util;

import chance.program.liumin.bigchance.Global.GlobalName;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    /**
     * Created eagerly and returned by getInstance; it holds no state, and every request except
     * uploads goes through the static client.
     */
    private static final HttpUtil httpUtil = new HttpUtil();
    /**
     * Shared by the form and JSON posts, so they use one connection pool; a failed connection is
     * not retried, so the callback's failure path is reached at once.
     */
    private static final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();//init httpclient
    private static final MediaType JSON  //json media type
            = MediaType.parse("application/json; charset=utf-8");

    public static HttpUtil getInstance() {
        return httpUtil;
    }
    //http base request
    public  void sendPostPictureRequest(String url, String name,String filePath, Callback callback) {
        MultipartBody.Builder aBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        aBuilder.addFormDataPart("username",name);
        // The part is named "imgUrl" and its file name is the full path, not just the last
        // segment; the file itself is read when the body is written, after this method returns.
        aBuilder.addFormDataPart("imgUrl",filePath, RequestBody.create(MediaType.parse("image/jpg"), new File(filePath)));
        MultipartBody requestBody = aBuilder.build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }
    public void sendPostRequest(String url, String json, Callback callback) {
        RequestBody body = null;
        try {//send json
            // The body holds DesUtil.encode's output, not the raw json, yet it is labelled with
            // the JSON media type.
            String encryptStr = DesUtil.encode(json);
            body =  RequestBody.create(JSON, encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);//send
    }

    public void sendUploadImageRequest(String url,String filePath, Callback callback){
        // A fresh client with OkHttp defaults, so the timeouts and retry setting of the shared
        // client do not apply to uploads.
        OkHttpClient clinet = new OkHttpClient();
        File file = new File(filePath);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file))
                .addFormDataPart("username", GlobalName.username)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        clinet.newCall(request).enqueue(callback);
    }
}
