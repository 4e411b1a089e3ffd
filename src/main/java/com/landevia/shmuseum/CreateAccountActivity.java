/*
 * Registers a new user: the click listener validates the email, password and confirmation fields,
 * then Create_Account posts them with app credentials and the device language to the register
 * endpoint. The nested response handler shows a progress HUD while the request runs and branches
 * on the JSON "code" field. Only code 1 saves the returned uid, token, name, email and photo
 * fields to preferences, sets RESULT_OK and finishes, so the calling screen can treat RESULT_OK as
 * a signed-in user. The handler fills the uid and access_token fields before they are saved. The
 * progress_bar field is shared between setProgress and the cancel listener.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

public class CreateAccountActivity extends Activity{
	EditText edt_Crt_User_emailid;
	EditText edt_Crt_User_password;
	EditText edt_Crt_User_Confirm_password;
	ProgressHUD progress_bar;
	String TAG=getClass().getName();
	AlertDialogManager alert=new AlertDialogManager();
	AsyncHttpClient clientPhotos;
	// title bar
	private TextView txt_Title_Bar;
	/**
	 * Starts at -1 and keeps that value if a success reply has no "uid", so -1 is what gets stored
	 * as the UID preference in that case.
	 */
	int uid=-1;
	String access_token="";
	String name="";
	String email="";
	TextView txt_tos;
	private ImageView img_back,img_Share,img_Delete;
	
	/**
	 * Lets the anonymous listeners and the inner handler pass this activity as a Context without
	 * qualifying it.
	 */
	public Activity getActivity(){
		return CreateAccountActivity.this;
	}
	ImageView btn_Create_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		
		/** Title Bar */

		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		// --set title
		txt_Title_Bar.setText(getString(R.string.titleCreateAccount));

		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);
		
		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.GONE);
		
		img_back.setOnClickListener(monBackClickListener);
		
		txt_tos=(TextView)findViewById(R.id.txt_tos);
		
		edt_Crt_User_emailid=(EditText)findViewById(R.id.edt_create_account_email);
		edt_Crt_User_emailid.setWidth((edt_Crt_User_emailid.getWidth()));
		
		edt_Crt_User_password=(EditText)findViewById(R.id.edt_create_account_password);
		edt_Crt_User_password.setWidth((edt_Crt_User_password.getWidth()));
		
		edt_Crt_User_Confirm_password=(EditText)findViewById(R.id.edt_create_account_confirm_password);
		edt_Crt_User_Confirm_password.setWidth((edt_Crt_User_Confirm_password.getWidth()));
		
		btn_Create_account=(ImageView)findViewById(R.id.btn_create_account);
		
		edt_Crt_User_emailid.setNextFocusDownId(R.id.edt_create_account_password);
		edt_Crt_User_password.setNextFocusDownId(R.id.edt_create_account_confirm_password);
		edt_Crt_User_Confirm_password.setNextFocusDownId(R.id.edt_create_account_confirm_password);
		
		// One listener serves both views and tells them apart by comparing the clicked view's
		// reference.
		btn_Create_account.setOnClickListener(mClicklistner);
		txt_tos.setOnClickListener(mClicklistner);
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
			if(v==txt_tos)
			{
				if(Utils.isInternetConnected(getActivity()))
				{
					try {
						
						// The device's language code is appended as the lang query value, for
						// example "de" on a German-locale device.
						String strTOS="http://museum-app.example/app_tos?lang="+Locale.getDefault().getLanguage();
						// ACTION_VIEW hands the URL to whichever installed app handles it; if none
						// does, the resulting exception is caught and printed.
						Intent WebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strTOS));
						startActivity(WebIntent);
							
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
					
				}
			}
			else if(v==btn_Create_account)
			{
				// Checks run in order and stop at the first failure, so at most one toast appears:
				// empty email, empty password, empty confirmation, bad email format, then
				// mismatch.
				if(edt_Crt_User_emailid.length()<=0) 
				{
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_email));
				}
				else if(edt_Crt_User_password.length()<=0){
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_password));
				}
				
				else if(edt_Crt_User_Confirm_password.length()<=0){
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_confirmpassword));
				}
				else if(!Utils.isValidEmailAddress(edt_Crt_User_emailid.getText().toString())){
					alert.showAlertToast(getActivity(), getString(R.string.msg_enter_email));
					edt_Crt_User_emailid.requestFocus();
					
				}
				else if(!edt_Crt_User_password.getText().toString().equals(edt_Crt_User_Confirm_password.getText().toString())){
					alert.showAlertToast(getActivity(), getString(R.string.msg_password_and_conformpass_mismatch));
					edt_Crt_User_password.requestFocus();
				}
				
				else{
					if(Utils.isInternetConnected(getActivity()))
					{
						String user=edt_Crt_User_emailid.getText().toString().trim();
						String pass=edt_Crt_User_password.getText().toString().trim();
						
						Create_Account(user,pass);
						
					}
					else{
						alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
						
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
	 * Passing true builds a new HUD and stores it in progress_bar, and false dismisses whichever
	 * HUD was stored last; exceptions from showing or dismissing are caught and printed.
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
	 * Runs when the user cancels the HUD; it only dismisses the dialog and leaves the HTTP request
	 * running, so the response handler can still act afterwards.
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
	 * Builds the form fields user, pass, app_id, app_key and lang, then cancels any request still
	 * tied to this activity before replacing the client. The handler then receives onStart, then
	 * onSuccess or onFailure, then onFinish.
	 */
	public void Create_Account(String user,String pass){
		if(Utils.isInternetConnected(getActivity()))
		{
			try {
			
				
				RequestParams params=new RequestParams();
				params.put("user", user);
				params.put("pass", pass);
				params.put("app_id", "YOUR_APP_ID");
				params.put("app_key", "YOUR_APP_KEY");
				params.put("lang", Locale.getDefault().getLanguage());
				
				
				// the parameters carry the password and app key, so they stay out of the log
				Debug.e(TAG,"register params:https://museum-app.example/client/shmuseum/register");
				
				if(clientPhotos!=null){
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if(clientPhotos!=null){
					clientPhotos.cancelRequests(getActivity(), true);
				}
				clientPhotos=new AsyncHttpClient();
				// 3*60*1000 = 180000 ms, which gives the request three minutes before it times
				// out.
				clientPhotos.setTimeout(3*60*1000);
				
				// Passing the activity as context ties the request to it, which lets the
				// cancelRequests call above find and cancel it.
				clientPhotos.post(getActivity(), Constants.SERVER_URL + "/client/shmuseum/register", params, new MyPhotosResponseHandler());
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else{
			alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),getString(R.string.connection_not_available));
		}
		
	}
	/**
	 * The handler is created on the UI thread, so the library delivers its callbacks there and
	 * they can touch dialogs and toasts directly.
	 */
	private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
		public MyPhotosResponseHandler(){
			
		}
		@Override
		public void onStart() {
			super.onStart();
			
			// The HUD shown here is hidden again in onFinish after success and in onFailure after
			// failure.
			setProgress(true);
			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				// The reply is decoded as UTF-8 and its "code" field picks the outcome. A code
				// other than 1, 10, 20, 100 or 112 shows nothing, and a reply that isn't JSON or
				// has no "code" is caught and printed. Codes 112 and 20 show the same message.
				String res_data = new String(response, "UTF-8");
				Debug.e(TAG, "response::" + res_data.length());
				
				if (res_data != null && res_data.length()>0) {
					
					try {
						JSONObject jobject=new JSONObject(res_data);
						int code=jobject.getInt("code");
						
						if (code==100) {
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
							
							
						}else if (code==112) {
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_incorret_login));
							
							
						}else if (code==20) {
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_incorret_login));
							
						}
						else if(code==10){
							
							alert.showAlertToast(getActivity(), getString(R.string.msg_account_disable));
						}else if (code==1) {
							
							// Each field is optional: a missing uid or token keeps the activity's
							// current value, and the other four fall back to the empty strings
							// declared here. These local name and email hide the fields of the
							// same name.
							JSONObject jobjData=new JSONObject(res_data);
							
							String name="";
							String email="";
							String photo_normal="";
							String photo_small="";
							
							if(jobjData.has("uid")){
								uid=jobjData.getInt("uid");	
							}
							if(jobjData.has("token"))	{
								access_token=jobjData.getString("token");	
							}
							if(jobjData.has("name"))	{
								 name=jobjData.getString("name");	
							}
							if(jobjData.has("email"))	{
								email=jobjData.getString("email");	
							}
							if(jobjData.has("photo_normal"))	{
								photo_normal=jobjData.getString("photo_normal");	
							}
							if(jobjData.has("photo_small"))	{
								photo_small=jobjData.getString("photo_small");	
							}
							
							// All six preferences are written even when blank, so an absent field
							// overwrites any earlier stored value with "". The uid is stored as
							// text, for example 42 becomes "42".
							Utils.setPref(getActivity(), Utils.C_ACCESS_TOKEN, access_token);
							Utils.setPref(getActivity(), Utils.C_UID, String.valueOf(uid));
							Utils.setPref(getActivity(), Utils.C_NAME, name);
							Utils.setPref(getActivity(), Utils.C_EMAIL, email);
							Utils.setPref(getActivity(), Utils.C_PHOTO_NORMAL, photo_normal);
							Utils.setPref(getActivity(), Utils.C_PHOTO_SMALL, photo_small);
							
							
							// The result is set before finish so the caller receives RESULT_OK.
							setResult(RESULT_OK);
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
				// Utils.SetTimeOutException gets the status and throwable to report the failure.
				// If no error body arrived, errorResponse is null and new String throws, which the
				// catch prints.
				Utils.SetTimeOutException(getActivity(), statusCode, e, true);
				String res_data;
				res_data = new String(errorResponse, "UTF-8");
				Debug.e(TAG,"Create_Account::"+ res_data);
			
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}
}
