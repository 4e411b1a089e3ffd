/*
 * Registers a new member by phone number and SMS code, and offers links to sign in and to WeChat
 * login. The send button starts a 90-second countdown on itself and posts an SMS request. While
 * the count is running, further taps do nothing, and onDestroy cancels the countdown. A separate
 * response path offers to open SignInActivity with the phone number prefilled. The create button
 * posts the phone, code and stored union ID to the register endpoint. On success it stores the
 * login with state 0 and the city list, then redirects. The WeChat button creates one shared API
 * instance and sends an authorization request only if the app is installed.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.drakeet.materialdialog.MaterialDialog;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editMobilePhone, editCode; 
    private Button btnSendSMS;
    /**
     * Static, so the API object created on the first WeChat tap is reused by later instances of
     * this screen.
     */
    public static IWXAPI mWeixinAPI = null;
    
    // wait 90 seconds before resend sms
    private int seconds = 0;
    /**
     * Both the handler and the runnable are replaced on each new countdown; onDestroy uses them to
     * cancel a pending tick.
     */
    Handler timerHandler;
    private Runnable timerRunnable;
    
    AsyncHttpClient client = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_sign_up);
    	
    	btnSendSMS		= (Button) findViewById(R.id.btnSendSMS);
    	editMobilePhone	= (EditText) findViewById(R.id.editMobilePhone);
    	editCode  	 	= (EditText) findViewById(R.id.editCode);    	
    }
    
    @Override
    public void onDestroy() {
    	// Zeroing the count and removing the pending tick keeps the runnable from touching the
    	// button after the activity is destroyed.
    	seconds = 0;
    	if (timerHandler != null && timerRunnable != null) {
    		timerHandler.removeCallbacks(timerRunnable);
    	}
    	super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnLogin:
        	Intent i_signin = new Intent(getApplicationContext(), SignInActivity.class);
            startActivity(i_signin);
            break;
        	
        case R.id.btnSendSMS:
            doSendSMS();
            break;
        
        case R.id.btnCreate:
            doRegister();
        	break;
        	
        case R.id.btnWechat:
        	doWechatLogin();
        	break;

        default:
            break;
        }
    }

    private void doSendSMS() {
        final String phone = editMobilePhone.getText().toString().trim();
        
        // A phone shorter than five characters counts as missing, which is stricter than the empty
        // check in doRegister.
        if (phone.length() < 5) {
            Common.requireTextfield(this, R.string.phone_number);
        } else if (seconds == 0) {
        	// setup 90 seconds timeout
        	btnSendSMS.setEnabled(false);
        	// A non-zero count makes the else-if above false, so taps during the countdown neither
        	// restart it nor send another SMS.
        	seconds = 90;
        	
        	timerHandler = new Handler();
        	timerRunnable = new Runnable() {
        		@Override
    			public void run() {
    				// Trace from 90: the first run shows 90 and leaves 89. Each later tick shows
    				// one less, down to 1, which leaves 0. The next run finds 0, restores the
    				// label and re-enables the button, about 90 seconds after the tap.
    				if (seconds == 0) {
    					btnSendSMS.setText(getString(R.string.send_sms_code));
    					timerHandler.removeCallbacks(timerRunnable);
    					btnSendSMS.setEnabled(true);
    				} else {
    					// Post-decrement shows the current count and then lowers it; the unit
    					// suffix is appended to the number.
    					btnSendSMS.setText((seconds--) + "秒");
    					timerHandler.postDelayed(this, 1000);
    				}
    			}
    		};
    		// Queues the first tick with no delay, so the countdown label appears right away.
    		timerHandler.postDelayed(timerRunnable, 0);
    		
    		// send sms
    		client = new AsyncHttpClient();
        	client.post(this, Constants.SERVER_URL + "/api/me/sendsms", 
					Requests.params_me_sendsms(this, phone, "1"), 
					new MyAsyncHttpResponseHandler(this) {
				@Override
				public void handleResponse(String data) {
					Data_me_sendsms result = new Gson().fromJson(data, new TypeToken<Data_me_sendsms>(){}.getType());		            
		            // On success the server's message is shown in an alert; the countdown keeps
		            // running either way.
		            if (!prepareHandler(result.code, result.data.msg, 0)) {
		            	AlertDialog alertDialog = new AlertDialog();
		            	alertDialog.showAlertMessage(activity, null, result.data.msg);
		            }
				}
				
				@Override
                public void handleResponse21(final String msg) {
                    try {
                        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                        mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                        mMaterialDialog.setMessage(msg);
                        mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                Intent i_login = new Intent(activity, SignInActivity.class);
                                // passing phone number
                                i_login.putExtra("mobilephone", phone);
                                SignUpActivity.this.startActivity(i_login);
                            }
                        });
                        mMaterialDialog.show();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
			});
    	}
    }
    
    private void doRegister() {
        final String phone 		= editMobilePhone.getText().toString().trim();
        final String code  		= editCode.getText().toString();
        final String unionID 	= Preference.getPref(this, Constants.PREF_UNIONID, "");
        
        // Unlike doSendSMS, any non-empty phone passes here.
        if (phone.length() == 0) {
            Common.requireTextfield(this, R.string.phone_number);
        } else if (code.length() == 0) {
            Common.requireTextfield(this, R.string.sms_code);
        } else {
        	client = new AsyncHttpClient();
			client.post(this, Constants.SERVER_URL + "/api/me/register", 
					Requests.params_me_register(this, code, phone, unionID), 
					new MyAsyncHttpResponseHandler(this) {
				@Override
				public void handleResponse(String data) {
					Data_me_register result = new Gson().fromJson(data, new TypeToken<Data_me_register>(){}.getType());
		            
					if (!prepareHandler(result.code, result.data.msg, 0)) {
	            		// Registration always stores a user state of 0, whereas sign-in takes the
	            		// state from the server.
	            		Common.setUserLogin(activity, result.data.uid, result.data.token, result.data.citycode, 0);
	            		Preference.setPref(activity, Constants.PREF_CITYLIST, new Gson().toJson(result.data.citylist));
	                	Common.redirectUserActivity(activity);	                	
	                	// Finishing after the redirect removes the sign-up screen from the back
	                	// stack.
	                	SignUpActivity.this.finish();
					}
				}
			});
		}
    }
    
    private void doWechatLogin() {
    	// Created lazily on the first tap and kept in the static field afterwards.
    	if (mWeixinAPI == null) {
    		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    	}
    	// Without the WeChat app installed, only a toast is shown and no request is sent.
    	if (!mWeixinAPI.isWXAppInstalled()) {
            //提醒用户没有按照微信  
            Toast.makeText(this, getString(R.string.msg_failed_wxlogin), Toast.LENGTH_SHORT).show();
        } else {
        	final SendAuth.Req req = new SendAuth.Req();
        	// The scope asks for access to the user's profile information.
        	req.scope = "snsapi_userinfo";  
        	req.state = "login";
        	mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        	mWeixinAPI.sendReq(req);
        }
    }
}
