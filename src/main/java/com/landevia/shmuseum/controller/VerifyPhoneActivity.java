/*
 * Verifies a phone number by SMS code and registers the user with it. doSendSMS checks the number,
 * starts a 90-second countdown on the send button and requests a code. doRegister posts the phone,
 * the code and the stored union id; on success it saves the login and city list and moves to the
 * user screen. The seconds counter is shared by the countdown runnable, doSendSMS and onDestroy,
 * and only a value of zero allows a new SMS.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.helper.view.AlertDialog;
import com.landevia.shmuseum.model.Data_me_register;
import com.landevia.shmuseum.model.Data_me_sendsms;
import com.loopj.android.http.AsyncHttpClient;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 功能：verify phone number
 */
public class VerifyPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editMobilePhone;
    private EditText editCode;

    /**
     * Disabled and relabelled with the remaining seconds while the countdown runs.
     */
    private Button btnSendSMS;

    private int seconds = 0;   //剩余倒计时秒数，为0时可再次发送短信
    /**
     * Created on the first send; until then it is null, which is why onDestroy checks it.
     */
    Handler timerHandler;
    private Runnable timerRunnable;

    AsyncHttpClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.verify_phone_number)); //验证手机号
        }

        btnSendSMS = (Button)findViewById(R.id.btnSendSMS);
        editMobilePhone = (EditText) findViewById(R.id.editMobilePhone);
        editCode = (EditText) findViewById(R.id.editCode);
    }

    @Override
    public void onDestroy(){

        // Zeroes the counter and drops any pending tick, so the runnable does not update the
        // button after the activity is gone.
        seconds = 0;
        if ((timerHandler != null) && (timerRunnable != null))
            timerHandler.removeCallbacks(timerRunnable);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnNext: doRegister(); break;
            case R.id.btnSendSMS: doSendSMS(); break;
        }
    }

    private void doSendSMS() {

        final String phone = editMobilePhone.getText().toString().trim();
        // Numbers shorter than 5 characters are rejected, and while a countdown is running
        // (seconds above 0) a tap does nothing.
        if (phone.length() < 5)
            Common.requireTextfield(this, R.string.phone_number);
        else if (seconds == 0) {

            btnSendSMS.setEnabled(false); //禁止重复点击
            // The countdown starts before the SMS request is sent and runs whatever the response
            // is.
            seconds = 90;
            timerHandler = new Handler();
            timerRunnable = new Runnable() {

                @Override
                public void run() {

                    // Trace: the first tick shows "90秒" and leaves 89, and each second counts down
                    // until "1秒" is shown, which leaves 0. The next tick restores the text and
                    // enables the button, 90 seconds after the first tick.
                    if(seconds == 0) {
                        btnSendSMS.setText(getString(R.string.send_sms_code)); //发送到手机
                        timerHandler.removeCallbacks(timerRunnable);
                        btnSendSMS.setEnabled(true); //设置按钮生效
                    }else {
                        btnSendSMS.setText((seconds--) + "秒"); //还要等待
                        timerHandler.postDelayed(this, 1000); //一直循环发送
                    }
                }
            };
            // The first tick runs at once, so the button shows the count immediately.
            timerHandler.postDelayed(timerRunnable, 0);

            //发送短信
            client = new AsyncHttpClient();
            client.post(this, Constants.SERVER_URL + "/api/me/sendsms",
                    Requests.params_me_sendsms(this, phone, "1"), new MyAsyncHttpResponseHandler(this) {

                        @Override
                        public void handleResponse(String response) {

                            // use GSON to convert to Data_me_sendsms object
                            Data_me_sendsms result = new Gson().fromJson(response, new TypeToken<Data_me_sendsms>() {
                            }.getType());
                            // On an accepted response the server's message is shown in an alert;
                            // prepareHandler is given 0 as the new-message count.
                            if (!prepareHandler(result.code, result.data.msg, 0)) {
                                //发送短信成功
                                AlertDialog alertDialog = new AlertDialog();
                                alertDialog.showAlertMessage(activity, null, result.data.msg);
                            }
                        }

                        @Override
                        //查找到手机号码，直接登陆
                        public void handleResponse21(String msg) {

                            try {
                                final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                                mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                                mMaterialDialog.setMessage(msg);
                                mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mMaterialDialog.dismiss();

                                        //显示自己的登陆窗
                                        Intent i_login = new Intent(activity, SignInActivity.class);
                                        i_login.putExtra("mobilephone", phone);
                                        startActivity(i_login);
                                    }
                                });

                                mMaterialDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Requires a non-empty phone and code, with no minimum length, unlike doSendSMS. The union id
     * is an empty string when none is stored.
     */
    private void doRegister() {

        final String phone = editMobilePhone.getText().toString().trim();
        String code = editCode.getText().toString();
        String unionID = Preference.getPref(this, Constants.PREF_UNIONID, "");

        if (phone.length() == 0)
            Common.requireTextfield(this, R.string.phone_number);
        else if (code.length() == 0)
            Common.requireTextfield(this, R.string.sms_code);
        else {

            client = new AsyncHttpClient();
            client.post(this, Constants.SERVER_URL + "/api/me/register",
                    Requests.params_me_register(this, code, phone, unionID), new MyAsyncHttpResponseHandler(this) {
                        @Override
                        public void handleResponse(String response) {

                            // use GSON to convert to Data_me_register object
                            Data_me_register result = new Gson().fromJson(response, new TypeToken<Data_me_register>() {}.getType());
                            // Only an accepted response logs in. It stores uid, token and city
                            // code with the final argument 1, saves the city list as JSON, opens
                            // the user screen and finishes this one.
                            if (!prepareHandler(result.code, result.data.msg, 0)) {
                                //注册成功
                                Common.setUserLogin(activity, result.data.uid, result.data.token, result.data.citycode, 1);
                                Preference.setPref(activity, Constants.PREF_CITYLIST, new Gson().toJson(result.data.citylist)); //保存城市列表
                                Common.redirectUserActivity(activity);
                                finish();
                            }
                        }
                    });
        }
    }
}
