/*
 * Asks the app-center service whether the merit store should be hidden, sending the app version
 * name and a fixed project ID. On result 0 the ctrlVal flag is converted to a boolean with
 * StringUtils.YToTrue. That boolean is saved under isHideNetStartPage in the shared config and
 * only then handed to the listener. Any other result goes to onFails. Parse errors and both
 * transport-failure overloads report code 100, so a completed request reaches the listener through
 * one of its two callbacks.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.interfaces.GetAppStoreCtrlListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppCenterConn {
	
    /**
     * app设置-功德店是否隐藏（true为隐藏）
     */
    public static void appStoreCtrl(final Context context, final GetAppStoreCtrlListener listener){
        HashMap<String, String> map=new HashMap<>();
        map.put("version", Utils.getVerName(context));
        map.put("projectID", "20");
        // JsonUtils.getAppCenterURL serializes the parameter map to JSON and embeds it in the URL,
        // so the request is a plain GET with no body.
        String json=JsonUtils.getJson(map);
        String method="appStoreBookCtrl.do";
        String url=JsonUtils.getAppCenterURL(method, json);
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                try {
                    int result=response.getInt("result");
                    if(result==0){
                        String ctrlVal=response.getString("ctrlVal");
                        boolean isHide=StringUtils.YToTrue(ctrlVal);
                		SharedConfig config=new SharedConfig(context);
                        SharedPreferences preferences=config.GetConfig();
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putBoolean("isHideNetStartPage", isHide);
                        // commit writes synchronously, so the stored flag is already in place when
                        // the listener below runs and can be read back from the shared config.
                        editor.commit();//提交过后数据才会写入xml里面
                        //true为隐藏
                        if(listener!=null){
                            listener.onSuccess(result, isHide);
                        }
                    }else{
                        if(listener!=null){
                            listener.onFails(result);
                        }
                    }
                } catch (Exception e) {
                    // A missing result or ctrlVal field ends up here and is reported as 100, the
                    // same code the transport failures use.
                    if(listener!=null){
                        listener.onFails(100);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                if(listener!=null){
                    listener.onFails(100);
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // This overload covers failures whose body could not be parsed as JSON, so the
            // listener hears about both kinds of failure.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                if(listener!=null){
                    listener.onFails(100);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
