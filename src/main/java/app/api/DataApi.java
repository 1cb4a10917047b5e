/*
 * Posts item requests to fixed update, delete and rename endpoints on a separate host, each
 * carrying the user's credentials and a data payload, and delivers the reply to a
 * ResponseCallback. Every method builds its body on the caller's thread, runs a blocking OkHttp
 * call on a new thread with 10 s timeouts, reads the integer "status" field, and posts the
 * callback to the UI thread through runOnUiThread inherited from Activity. A network error or a
 * body that is not a JSON object becomes status -1 with an empty object. The instance comes only
 * from getInstance.
 */
package app.api;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataApi extends Activity {
    private static DataApi instance;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * A distinct type from AccountApi.ResponseCallback, so an implementation of one cannot be
     * passed where the other is expected despite the identical method.
     */
    public interface ResponseCallback{
        public void onResponse(int status, JSONObject json);
    }
    private DataApi(){

    }
    /**
     * Creates the singleton on first use, so no separate setup call precedes it.
     */
    public static DataApi getInstance()
    {
        if (instance == null) {
            instance = new DataApi();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
        if (instance==null)throw new IllegalStateException("you have to call init first");
        return instance;
    }
    /**
     * Same payload shape as AccountApi.updateData but sent to this class's host; returns
     * immediately and reports through the callback later.
     */
    public void updateData(String user, String pass, JSONArray data, ResponseCallback callback){
        Log.d("Myinfo", "UpdateData url:https://action.vendor.example/vendorapp/api/update");
        // Built before the thread starts; a null user, pass or data drops that key from the body.
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
            params.put("data", data);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // New client per request, with a 10 s limit for each of connect, write and read.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://action.vendor.example/vendorapp/api/update").post(body).build();
                try {
                    // Blocks the worker; the HTTP code is ignored, so any reply with a JSON-object
                    // body is delivered as a result.
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    // optInt gives 0 when "status" is absent, so a 0 here cannot be told apart
                    // from a reply without the field.
                    final int status = json.optInt("status");
                    // Runs the callback on the main thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    // A network or parse failure becomes -1 with an empty object, again on the
                    // main thread.
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Same flow as updateData with the array sent to the delete endpoint; the element format
     * inside the array is up to the caller.
     */
    public void deleteData(String user, String pass, JSONArray data, ResponseCallback callback){
        Log.d("Myinfo", "DeleteData url:https://action.vendor.example/vendorapp/api/delete");
        final JSONObject params = new JSONObject();
        try{
            params.put("user", user);
            params.put("pass", pass);
            params.put("data", data);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://action.vendor.example/vendorapp/api/delete").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Wraps one item as data = {"ID": id, "name": {"name": name}}; for example id "7" and name
     * "Kitchen" produce "data":{"ID":"7","name":{"name":"Kitchen"}} beside user and pass.
     */
    public void renameData(String user, String pass, String id, String name, ResponseCallback callback){
        Log.d("Myinfo", "ReNameData url:https://action.vendor.example/vendorapp/api/rename");
        final JSONObject params = new JSONObject();
        // Inner object holding the new name, nested one level under the "name" key of data.
        final JSONObject value = new JSONObject();
        final JSONObject data = new JSONObject();
        try{
            value.put("name", name);
            data.put("ID", id);
            data.put("name", value);
            params.put("user", user);
            params.put("pass", pass);
            params.put("data", data);
        }catch (JSONException e){
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                        .readTimeout(10, TimeUnit.SECONDS) //设置读取超时时间
                        .build();
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
                Request request = new Request.Builder().url("https://action.vendor.example/vendorapp/api/rename").post(body).build();
                try {
                    final Response response = client.newCall(request).execute();
                    final JSONObject json = new JSONObject(response.body().string());
                    final int status = json.optInt("status");
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            callback.onResponse(status, json);
                        }
                    });

                }catch (IOException | JSONException e){
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            callback.onResponse(-1, new JSONObject());
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
