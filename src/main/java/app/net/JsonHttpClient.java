/*
 * Blocking JSON-over-HTTP helper: each instance builds one OkHttp client with 10 s connect, write
 * and read timeouts and reuses it for every postJson call, which sends a UTF-8 JSON body and
 * parses the reply as a JSON object.
 */
package app.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;

    public JsonHttpClient() {
        client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                    .build();
    }

    public JSONObject postJson(String url, String body)
            throws IOException, JSONException
    {
        RequestBody bodyObject = RequestBody.create(JSON_MEDIA_TYPE, body);
        Request request = new Request.Builder().url(url).post(bodyObject).build();
        // Runs on the calling thread; the HTTP status is not checked, so an error reply with a
        // JSON-object body is returned like a success.
        Response response = client.newCall(request).execute();
        // string() reads the body fully and closes it; a body that is not a JSON object throws
        // JSONException to the caller.
        JSONObject resultObject = new JSONObject(response.body().string());
        return resultObject;
    }
}
