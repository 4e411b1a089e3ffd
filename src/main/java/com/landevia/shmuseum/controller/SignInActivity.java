/*
 * Signs a member in with phone number and password. onCreate shows a titled action bar with an up
 * arrow. It prefills the phone field when the launching intent carries a "mobilephone" extra, as
 * SignUpActivity sends. The login button validates both fields and posts them, with the stored
 * union ID, to the login endpoint; the forgot button opens ForgotPasswordActivity. When
 * prepareHandler passes the reply, the user id, token, city code and state are saved through
 * Common.setUserLogin and the city list is stored. The user is then redirected and this activity
 * finishes.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_login;
import com.loopj.android.http.AsyncHttpClient;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText editMobilephone, editPassword;
	
	AsyncHttpClient client = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.activity_sign_in);
    	
    	editMobilephone	= (EditText)findViewById(R.id.editMobilephone);
    	editPassword	= (EditText)findViewById(R.id.editPassword);
        
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		actionBar.setDisplayHomeAsUpEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(true);	
    		actionBar.setTitle(getString(R.string.member_sign_in));        	
        }

        Intent mIntent = getIntent();
        // The extra is optional; without it the phone field starts empty.
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("mobilephone")) {
            editMobilephone.setText(mIntent.getStringExtra("mobilephone"));
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            break;
        }
        // Returns true for every menu item, not only home.
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnLogin:
        	doSignIn();
        	break;
        
        case R.id.btnForgot:
        	Intent i = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            startActivity(i);
        	break;
        }
    }
    
    private void doSignIn() {
        // The phone is trimmed but the password is sent exactly as typed, so spaces around it
        // count.
        final String phone		= editMobilephone.getText().toString().trim();
        final String password 	= editPassword.getText().toString();
        // Falls back to an empty string when no union ID has been saved; the request is sent
        // either way.
        final String unionID 	= Preference.getPref(this, Constants.PREF_UNIONID, "");
        
        // The phone is checked first, so with both fields empty only the phone prompt appears.
        if (phone.length() == 0) {
            Common.requireTextfield(this, R.string.phone_number);
        } else if (password.length() == 0) {
            Common.requireTextfield(this, R.string.password);
        } else {
        	client = new AsyncHttpClient();
			client.post(this, Constants.SERVER_URL + "/api/me/login", 
					Requests.params_me_login(this, phone, password, unionID),
					new MyAsyncHttpResponseHandler(this) {
				@Override
				public void handleResponse(String data) {
					Data_me_login result = new Gson().fromJson(data, new TypeToken<Data_me_login>(){}.getType());
		            
					if (!prepareHandler(result.code, result.data.msg, 0)) {
		        		// The state comes from the server here, whereas registration always stores
		        		// 0.
		        		Common.setUserLogin(activity, result.data.uid, result.data.token, result.data.citycode, result.data.state);
		        		// The city list is stored as a JSON string under PREF_CITYLIST.
		        		Preference.setPref(activity, Constants.PREF_CITYLIST, new Gson().toJson(result.data.citylist));
		            	Common.redirectUserActivity(activity);
		            	// Finishing after the redirect keeps the sign-in screen off the back
		            	// stack.
		            	SignInActivity.this.finish();
					}
				}
			});
		}
    }
}
