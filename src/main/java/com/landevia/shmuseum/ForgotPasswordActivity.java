/*
 * Handles a password reset request: the send button validates the email field, Send_Password posts
 * it with app credentials and the device language to the resetpwd endpoint, and the response
 * handler turns the JSON "code" into a toast. A progress HUD, shared through the progress_bar
 * field, stays up for the lifetime of the request. Only code 1 closes the screen, and only the
 * email field's text is sent.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity{
	EditText edt_Send_User_emailid;
	EditText edt_Send_User_Name;
	ProgressHUD progress_bar;
	String TAG=getClass().getName();
	AlertDialogManager alert=new AlertDialogManager();
	AsyncHttpClient clientPhotos;
	// title bar
	private TextView txt_Title_Bar;
	
	private ImageView img_back,img_Share,img_Delete;
	
	public Activity getActivity(){
		return ForgotPasswordActivity.this;
	}
	ImageView btn_Send_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stories_activity_forgot_password);
		
		/** Title Bar */

		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		// --set title
		txt_Title_Bar.setText(getString(R.string.titleForgotPassword));

		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);
		
		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.GONE);
		
		img_back.setOnClickListener(monBackClickListener);
		
		
		
		edt_Send_User_Name=(EditText)findViewById(R.id.edt_forgot_password_name);
		edt_Send_User_Name.setWidth((edt_Send_User_Name.getWidth()));
		
		edt_Send_User_emailid=(EditText)findViewById(R.id.edt_forgot_password_email);
		edt_Send_User_emailid.setWidth((edt_Send_User_emailid.getWidth()));
		
		btn_Send_password=(ImageView)findViewById(R.id.btn_forgot_password_send);
		
		// Moving focus down goes from name to email and then to the send button.
		edt_Send_User_Name.setNextFocusDownId(R.id.edt_forgot_password_email);
		edt_Send_User_emailid.setNextFocusDownId(R.id.btn_forgot_password_send);
		
		btn_Send_password.setOnClickListener(mClicklistner);
		
	}
	View.OnClickListener monBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	};
	View.OnClickListener mClicklistner=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==btn_Send_password)
			{
				
				
				
				// The email must be non-empty and then pass the format check; the name field is
				// not checked.
				if(edt_Send_User_emailid.length()<=0) 
				{
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_email));
				}
				
				else if(!Utils.isValidEmailAddress(edt_Send_User_emailid.getText().toString())){
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_email));
					edt_Send_User_emailid.requestFocus();
					
				}
				else{
					if(Utils.isInternetConnected(getActivity()))
					{

						String user=edt_Send_User_emailid.getText().toString().trim();
						
						Send_Password(user);
						
					}
					else{
						// When offline at click time this shows an alert dialog. Send_Password's
						// own offline branch shows the settings dialog instead.
						alert.showAlertDialog(getActivity(), getResources().getString(R.string.msg_internet_connection_error));
						
					}
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		 // Passing 0 for both animations turns off the exit transition.
		 overridePendingTransition(0, 0);
	}
	/**
	 * Passing true stores a new HUD in progress_bar and false dismisses the last stored one;
	 * failures in either are caught and printed.
	 */
	public void setProgress(boolean visibility){
		
		if(visibility)
		{
			try {
				progress_bar=ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else{
			try {
				if(progress_bar!=null)
					progress_bar.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Cancelling the HUD only dismisses it; the HTTP request keeps running and its handler still
	 * fires.
	 */
	DialogInterface.OnCancelListener onCancelListener=new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			try {
				if(progress_bar!=null)
				{
					progress_bar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sends the email, app_id, app_key and lang form fields, and cancels any request still tied to
	 * this activity before creating a new client with a 180000 ms (three-minute) timeout.
	 */
	public void Send_Password(String user){
		if(Utils.isInternetConnected(getActivity()))
		{
			try {
			
				
				RequestParams params=new RequestParams();
				params.put("email", user);
				
				params.put("app_id", "YOUR_APP_ID");
				params.put("app_key", "YOUR_APP_KEY");
				params.put("lang", Locale.getDefault().getLanguage());
				
				
				// the parameters carry the app key, so they stay out of the log
				Debug.e(TAG,"login params:https://museum-app.example/client/shmuseum/resetpwd");
				
				if(clientPhotos!=null){
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if(clientPhotos!=null){
					clientPhotos.cancelRequests(getActivity(), true);
				}
				clientPhotos=new AsyncHttpClient();
				clientPhotos.setTimeout(3*60*1000);
				
				// Tying the request to this activity lets the cancelRequests calls above cancel
				// it.
				clientPhotos.post(getActivity(), Constants.SERVER_URL + "/client/shmuseum/resetpwd", params, new MyPhotosResponseHandler());
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else{
			alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
		}
		
	}
	/**
	 * Created on the UI thread, so its callbacks run there. The HUD appears in onStart and is
	 * hidden in onFinish or onFailure.
	 */
	private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
		public MyPhotosResponseHandler(){
			
		}
		@Override
		public void onStart() {
			super.onStart();
			
			setProgress(true);
			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				// Unlike the register screen, this logs the whole decoded reply text.
				String res_data = new String(response, "UTF-8");
				Debug.e(TAG, "response::" + res_data);
				
				if (res_data != null && res_data.length()>0) {
					
					try {
						JSONObject jobject=new JSONObject(res_data);
						// Code 1 shows the reset-sent toast and finishes without calling
						// setResult, so the caller gets the default RESULT_CANCELED. Codes other
						// than 1, 10, 100 and 113 show nothing, and a malformed reply is caught
						// and printed.
						int code=jobject.getInt("code");
						
						if (code==100) {
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
							
							
						}else if (code==113) {
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_incorret_name_or_emai));
							
							
						}
						else if(code==10){
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_account_disable));
						}else if (code==1) {
							alert.showAlertToast(getActivity(), getString(R.string.msg_reset_pass_send_to_mail));
							finish();
						
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
						
				}
				else{
					alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_internet_connection_error));
				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
			
			}
			
		
		}
		@Override
		public void onFinish() {
			
			super.onFinish();
			
			setProgress(false);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
			
			setProgress(false);
			try {
				// If no error body arrived, errorResponse is null and new String throws, which the
				// catch prints after the timeout handling has already run.
				Utils.SetTimeOutException(getActivity(), statusCode, e, true);
				String res_data;
				res_data = new String(errorResponse, "UTF-8");
				Debug.e(TAG,"Check_login::"+ res_data);
			
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}
}
