/*
 * Lets the user either set a first password or change an existing one, decided once in onCreate
 * from the intent's "type" extra. Only the exact value "changepwd" turns on change mode, which
 * retitles the action bar, adds an up arrow and relabels the button. The next button posts the
 * password to the changepwd endpoint with a type code taken from that mode. When prepareHandler
 * lets the reply through, the returned token is stored; change mode then shows a toast, while set
 * mode also stores a state of 1 and redirects. Both paths finish the activity.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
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
import com.landevia.shmuseum.model.Data_me_changepwd;
import com.loopj.android.http.AsyncHttpClient;

/*
 * Set Password Activity
 * Send password to server, save token, redirect user
 */
public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editPassword;
    private Button btnNext;
    /**
     * Fixed in onCreate and read again by doNext, both when the request is built and when the
     * reply arrives.
     */
    private boolean isChangePassword = false;
	
	AsyncHttpClient client = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_set_password);
    	
    	editPassword 		= (EditText)findViewById(R.id.editPassword);
    	btnNext				= (Button) findViewById(R.id.btnNext);
    	
    	Intent mIntent = getIntent();
        // Each check guards the next, so a missing bundle, a missing key or any value other than
        // exactly "changepwd" leaves change mode off.
        if (mIntent.getExtras()!= null 
        		&& mIntent.getExtras().containsKey("type") 
        		&& mIntent.getExtras().getString("type").compareTo("changepwd")==0){ 
            isChangePassword = true;
        }
		
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		if (isChangePassword) {
    			actionBar.setTitle(getString(R.string.change_password));
           		// Only change mode gets an up arrow, so first-time setup offers no action-bar way
           		// back.
           		actionBar.setDisplayHomeAsUpEnabled(true);
            	actionBar.setDisplayShowTitleEnabled(true);
            	btnNext.setText(R.string.save);
    		} else {
    			actionBar.setTitle(getString(R.string.set_password));
    		}
        }
    }
	
	@Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnNext:
        	doNext();
        	break;
        }
    }
	
	private void doNext() {
		 String password = editPassword.getText().toString();
		 // Sent as the type parameter: "2" when changing, "1" when setting a first password.
		 String type = isChangePassword ? "2" : "1";
		
		// An empty field stops here with a prompt and no request. The text is not trimmed, so a
		// password made only of spaces is still sent.
		if (password.length() == 0) {
		    Common.requireTextfield(this, R.string.password);
		} else {
			
			client = new AsyncHttpClient();
			client.post(this, Constants.SERVER_URL + "/api/me/changepwd", 
					Requests.params_me_changepwd(this, password, type),
					new MyAsyncHttpResponseHandler(this) {
				@Override
				public void handleResponse(String data) {
					Data_me_changepwd result = new Gson().fromJson(data, new TypeToken<Data_me_changepwd>(){}.getType());					
		            
					// The success branch runs only when prepareHandler returns false; otherwise
					// nothing below runs and the activity stays open.
					if (!prepareHandler(result.code, result.data.msg, 0)) {
						if (isChangePassword) {
							// A change replaces the stored token with the one in the reply.
							Preference.setPref(activity, Constants.PREF_TOKEN, result.data.token);
		            		Toast.makeText(activity, activity.getString(R.string.msg_updated_password), Toast.LENGTH_SHORT).show();
						} else {
	                		// State and token are both stored before the redirect is called, so
	                		// they are in place when it runs.
	                		Preference.setPref(activity, Constants.PREF_STATE, 1);
		            		Preference.setPref(activity, Constants.PREF_TOKEN, result.data.token);
		                	Common.redirectUserActivity(activity);
						}
		            	// Reached by both modes, so this screen never stays on the back stack
		            	// after a successful reply.
		            	SetPasswordActivity.this.finish();
					}
				}
			});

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
}
