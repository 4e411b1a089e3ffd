/*
 * Receives WeChat sign-in results and runs the steps that follow. For the marked state,
 * keepStoriesLogin trades the code for a token and openid, saves both to preferences, then closes.
 * Otherwise three server calls run in a chain. The code is traded for a token, openid and unionid;
 * those fetch the profile; then the profile is posted to /api/me/welogin. Each step starts only
 * from the previous step's success handler and reads fields that step set. Any failure shows a
 * toast and closes the activity.
 */
package com.landevia.shmuseum.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.VerifyPhoneActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_welogin;
import com.landevia.museum.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity {

    /**
     * These values are filled one step at a time; each is valid only after the step that sets it
     * has succeeded.
     */
    private String code, access_token, openid, unionid;
    private String name, photo, gender;

    /**
     * A new client replaces this one before each request, so the field only ever holds the latest
     * request's client.
     */
    AsyncHttpClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance goes through the same handling as the
        // launching one.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = resp.code;
            // A success result with no code closes without any message.
            if (code == null) {
                finish();
            } else if ("wechat_shmuseum_login".equals(resp.state)) {
                // The activity stays open until the exchange ends either way, because the Runnable
                // runs on both success and failure.
                keepStoriesLogin(this, code, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                client = new AsyncHttpClient();
                client.get(this, Constants.SERVER_URL + "/sns/oauth2/access_token", Requests.params_wechat_login(this, code), new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String content) {
                        try {
                            JSONObject response = new JSONObject(content);
                            access_token = response.getString("access_token");
                            openid = response.getString("openid");
                            // getString throws when a key is missing, so a response without
                            // unionid ends in loginFailed and the chain stops.
                            unionid = response.getString("unionid");
                            // The profile request needs access_token and openid, so it starts only
                            // after all three are parsed.
                            getUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loginFailed();
                        }
                    }

                    @Override
                    public void handleFailure() {
                        loginFailed();
                    }
                });
            }

        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // The user cancelling gets its own message; every other error code below shares the
            // generic failure text.
            Toast.makeText(this, getString(R.string.msg_user_cancel), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.msg_failed_wxlogin), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The stories' WeChat log in: exchanges WeChat's code for the access token and openid that
     * LoginActivity.onResume logs in with, then runs done, if given.
     */
    public static void keepStoriesLogin(final Context context, String code, final Runnable done) {
        // This uses a plain response handler that needs no activity, so it works from any context.
        new AsyncHttpClient().get(context, Constants.SERVER_URL + "/sns/oauth2/access_token", Requests.params_wechat_login(context, code), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    JSONObject response = new JSONObject(new String(body));
                    // The token is saved before openid is read, so a response without openid
                    // leaves the token saved and openid unchanged.
                    Utils.setPref(context, "wx_access_token", response.getString("access_token"));
                    Utils.setPref(context, "wx_openid", response.getString("openid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // done runs even when parsing fails, so the caller always goes on.
                if (done != null) done.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed request also runs done, so the waiting activity still closes.
                if (done != null) done.run();
            }
        });
    }

    /** A sign-in that can't go on: says so and closes. */
    private void loginFailed() {
        Toast.makeText(this, getString(R.string.msg_failed_wxlogin), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Relies on access_token and openid from the token exchange; it must not run before that step
     * succeeds.
     */
    private void getUserInfo() {
        client = new AsyncHttpClient();
        client.get(this, Constants.SERVER_URL + "/sns/userinfo", Requests.params_wechat_getuserinfo(this, access_token, openid), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String content) {
                try {
                    JSONObject response = new JSONObject(content);
                    name = response.getString("nickname");
                    photo = response.getString("headimgurl");
                    // On Android, getString returns the value as text even when it is numeric, so
                    // sex is kept as a string.
                    gender = response.getString("sex");
                    // The welogin post starts only once nickname, headimgurl and sex have all been
                    // read.
                    doWelogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    loginFailed();
                }
            }

            @Override
            public void handleFailure() {
                loginFailed();
            }
        });
    }

    /**
     * Posts unionid, openid, name and photo; gender is not sent but is still stored locally below.
     */
    private void doWelogin() {
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/welogin", Requests.params_me_welogin(this, unionid, openid, name, photo), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String content) {
                // finish only schedules the close, so the rest of this handler still runs and uses
                // the handler's activity reference.
                finish();
                Data_me_welogin result = new Gson().fromJson(content, new TypeToken<Data_me_welogin>() {
                }.getType());
                // The profile and login data are saved only when prepareHandler returns false for
                // the server's code and message.
                if (prepareHandler(result.code, result.data.msg, 0) == false) {
                    Preference.setPref(activity, Constants.PREF_NAME, name);
                    Preference.setPref(activity, Constants.PREF_PHOTO, photo);
                    Preference.setPref(activity, Constants.PREF_GENDER, gender);
                    Preference.setPref(activity,Constants.PREF_UNIONID, unionid);
                    // The city list is stored as a JSON string made by Gson.
                    Preference.setPref(activity,Constants.PREF_CITYLIST,new Gson().toJson(result.data.citylist));
                    // With uid 0 the user goes to phone verification with the profile saved but no
                    // login set. Otherwise uid, token, citycode and state are stored before the
                    // redirect.
                    if (result.data.uid == 0) {
                        startActivity(new Intent(activity, VerifyPhoneActivity.class));
                    } else {
                        Common.setUserLogin(activity, result.data.uid, result.data.token, result.data.citycode, result.data.state);
                        Common.redirectUserActivity(activity);
                    }
                }
            }

            @Override
            public void handleFailure() {
                // A failed welogin request shows the generic failure message and closes.
                loginFailed();
            }
        });
    }

}
