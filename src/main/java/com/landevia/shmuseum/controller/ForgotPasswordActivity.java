/*
 * Lets the user request a password by phone number. A click on the send button reads the number
 * field and, if it is non-empty, posts it to the server's sendsms endpoint through an
 * AsyncHttpClient. The JSON reply is parsed with Gson. When prepareHandler returns false, the
 * server message is shown in a dialog whose OK button opens SignInActivity with the number passed
 * along and closes this screen.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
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
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_sendsms;
import com.loopj.android.http.AsyncHttpClient;

import me.drakeet.materialdialog.MaterialDialog;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editMobilephone;
    /**
     * Holds the client of the most recent send and stays null until the first send; each send
     * replaces it.
     */
    AsyncHttpClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        editMobilephone = (EditText) findViewById(R.id.editMobilephone);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.forgot_password));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no item is passed on to the superclass and only the up
        // arrow does anything.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch  (view.getId()) {
            case R.id.btnSend:
                doSendPassword();
                break;
        }
    }

    private void doSendPassword() {
        final String mobilephone = editMobilephone.getText().toString();
        // An empty field stops here and asks the user to fill in the phone number; no request is
        // made.
        if (mobilephone.length() == 0) {
            Common.requireTextfield(this,R.string.phone_number);
        } else {
            client = new AsyncHttpClient();
            // The "2" argument is passed on to Requests.params_me_sendsms unchanged, together with
            // the typed number.
            client.post(this,Constants.SERVER_URL + "/api/me/sendsms",Requests.params_me_sendsms(this,mobilephone,"2"),new MyAsyncHttpResponseHandler(this){
                @Override
                public void handleResponse(String str){
                    Data_me_sendsms result;
                    Gson gson = new Gson();
                    result = gson.fromJson(str, new TypeToken<Data_me_sendsms>(){}.getType());
                    // The third argument is a fixed 0 here, and only a false result from
                    // prepareHandler leads on to the dialog.
                    if(prepareHandler(result.code, result.data.msg, 0)==false) {
                        try{
                            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                            mMaterialDialog.setMessage(result.data.msg);
                            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    // 傳至 signin
                                    Intent i_login = new Intent(activity, SignInActivity.class);
                                    // mobilephone is final so this listener can still read it
                                    // after doSendPassword has returned; SignInActivity receives
                                    // it under the "mobilephone" key.
                                    i_login.putExtra("mobilephone",mobilephone);
                                    startActivity(i_login);
                                    finish();
                                }
                            });
                            mMaterialDialog.show();
                        } catch (Exception e) {
                            // A failure while building or showing the dialog is only printed,
                            // leaving the user on this screen with no message.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
