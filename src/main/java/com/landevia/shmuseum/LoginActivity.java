/*
 * Signs a user in to the museum server, either with an email and password typed into the form or
 * with WeChat credentials that onResume finds in preferences. Both paths end in Check_login, which
 * posts user, pass and a type code ("1" for the form, "2" for WeChat) to the auth endpoint.
 * MyPhotosResponseHandler shows a progress HUD while the request runs, then maps the returned code
 * to a toast, or on code 1 saves the account fields to preferences and finishes with RESULT_OK.
 * The WeChat button only sends an auth request through the static Utils.api, and the login itself
 * happens on a later resume. A RESULT_OK from the create-account screen also closes this screen
 * with RESULT_OK.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class LoginActivity extends Activity{
    String TAG=getClass().getName();
    AlertDialogManager alert=new AlertDialogManager();

    private ImageView img_back,img_Share,img_Delete;
    private EditText edt_User_emailid,edt_User_password;
    private ImageView btn_Login,btn_Wechat_Login;
    private TextView txt_Title_Bar,txt_Forgot_password,txt_Create_account;

    /**
     * Filled only from a code-1 response; if the response lacks "uid" or "token", the -1 and empty
     * defaults are what get saved.
     */
    private int uid=-1;
    private String access_token="";

    /**
     * Passed both when the shared Utils.api is created and when it is registered before each auth
     * request.
     */
    public static final String WX_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    /**
     * Kept so showWechatDialog can dismiss an earlier dialog before building a new one.
     */
    MaterialDialog materialDialog;

    /**
     * Replaced on every Check_login call after this activity's pending requests on the old client
     * are cancelled.
     */
    AsyncHttpClient clientPhotos;
    /**
     * Set by setProgress(true) and dismissed by setProgress(false) or by onCancelListener.
     */
    ProgressHUD progress_bar;

    public Activity getActivity(){
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txt_Title_Bar=(TextView)findViewById(R.id.txt_title_bar);
        txt_Title_Bar.setText(getString(R.string.titleLogin));

        img_Delete=(ImageView)findViewById(R.id.img_title_delete);
        img_back=(ImageView)findViewById(R.id.img_title_setting_back);
        img_Share=(ImageView)findViewById(R.id.img_title_share);

        // The title bar layout is shared; on this screen only the back arrow is shown.
        img_Delete.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);
        img_Share.setVisibility(View.GONE);

        img_back.setOnClickListener(monBackClickListener);

        edt_User_emailid=(EditText)findViewById(R.id.edt_splash_emailid);
        edt_User_emailid.setWidth(edt_User_emailid.getWidth());
        edt_User_password=(EditText)findViewById(R.id.edt_splash_password);
        edt_User_password.setWidth(edt_User_password.getWidth());

        btn_Login=(ImageView)findViewById(R.id.btn_splash_login);
        btn_Wechat_Login=(ImageView)findViewById(R.id.btn_WeChat_Login);

        txt_Create_account=(TextView)findViewById(R.id.txt_splash_create_account);
        txt_Forgot_password=(TextView)findViewById(R.id.txt_splash_forgot_password);

        // Keyboard "next" moves from email to password, then to the login button.
        edt_User_emailid.setNextFocusDownId(R.id.edt_splash_password);
        edt_User_password.setNextFocusDownId(R.id.btn_splash_login);

        btn_Login.setOnClickListener(mClicklistner);
        btn_Wechat_Login.setOnClickListener(mClicklistner);

        txt_Create_account.setOnClickListener(mClicklistner);
        txt_Forgot_password.setOnClickListener(mClicklistner);
    }

    View.OnClickListener monBackClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginActivity.this.onBackPressed();
        }
    };

    /* *********************************************** Onclick Listener ************************************************** */
    View.OnClickListener mClicklistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order (empty email, empty password, bad email format, no connection),
            // and each failure shows one message and stops; only when all pass is Check_login
            // called with type "1" and trimmed text.
            if (v==btn_Login){
                if (edt_User_emailid.length()<=0) {
                    alert.showAlertToast(getActivity(),getString(R.string.msg_enter_email));
                } else if (edt_User_password.length()<=0) {
                    alert.showAlertToast(getActivity(),getString(R.string.msg_enter_password));
                } else if (!Utils.isValidEmailAddress(edt_User_emailid.getText().toString().trim())){
                    alert.showAlertToast(getActivity(),getString(R.string.msg_enter_email));
                } else if (Utils.isInternetConnected(getActivity())) {

                    String user = edt_User_emailid.getText().toString().trim();
                    String pass = edt_User_password.getText().toString().trim();
                    String type = "1";
                    Check_login(user, pass, type);
                }else{
                    alert.showAlertDialog(getActivity(), getResources().getString(R.string.msg_internet_connection_error));
                }
            }
            else if (v==txt_Create_account) {
                // Request code 222 is matched in onActivityResult, so a successful account
                // creation closes this screen as well.
                Intent i =new Intent(LoginActivity.this,CreateAccountActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i,222);
                overridePendingTransition(0, 0);
            }
            else if (v==txt_Forgot_password) {
                Intent i =new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
            else if (v==btn_Wechat_Login) {

                // Utils.api is static, so it is created once and reused by later clicks.
                if (Utils.api==null) {
                    Utils.api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
                }
                // Without WeChat installed, the dialog offers to open its store page instead of
                // sending a request.
                if (!Utils.api.isWXAppInstalled()) {
                    showWechatDialog(getActivity(),getString(R.string.msg_Conformation),getString(R.string.msg_noWechat));
                }
                else {
                    Utils.api.registerApp(WX_APP_ID);
                    final SendAuth.Req req = new SendAuth.Req();
                    // The auth result does not come back to this activity; it is picked up from
                    // preferences in onResume.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_shmuseum_login";
                    Utils.api.sendReq(req);
                }
            }
        }
    };

    /**
     * Cancelling the HUD only dismisses it; nothing here cancels the HTTP request, so its handler
     * still runs.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            try{ if(progress_bar !=null)  progress_bar.dismiss();}catch(Exception e){e.printStackTrace();}
        }
    };

    public void showWechatDialog(Activity context, String title, String message){
        try {
            // Dismissing first ensures at most one confirmation dialog is on screen at a time.
            if (materialDialog != null) materialDialog.dismiss();
            materialDialog =   new MaterialDialog.Builder(Utils.GetDialogContext(context))
                    .title(title)
                    .content(message)
                    .iconRes(android.R.drawable.ic_dialog_alert)
                    .positiveText(R.string.YES)
                    .negativeText(R.string.NO)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                                // "Yes" leads to GetWechat, which opens the WeChat store page.
                                GetWechat();
                            }catch(Exception e){e.printStackTrace();}
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                            }catch(Exception e){e.printStackTrace();}
                        }
                    })
                    .build();
            materialDialog.show();

        }catch(Exception e){e.printStackTrace();}
    }
    public void GetWechat() {

        // Without a connection an alert is shown instead of opening the store.
        if (Utils.isInternetConnected(getActivity())) {

            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        // Zero animations here match the zero transitions used when opening other screens.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from create-account, request code 222, is forwarded; other results
        // leave this screen open.
        if (requestCode==222 && resultCode==Activity.RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WeChat credentials left behind by the auth callback are consumed once
        String access_token      = Utils.getPref(getApplicationContext(),"wx_access_token","");
        String openid       = Utils.getPref(getApplicationContext(),"wx_openid","");

        // Clearing before logging in means a later resume, for example after returning from the
        // store, does not send the same credentials again.
        Utils.setPref(getApplicationContext(),"wx_access_token","");
        Utils.setPref(getApplicationContext(),"wx_openid","");

        // Only a non-empty openid starts a login; the access token goes as pass with type "2",
        // even if it is empty.
        if (openid.length()>0){
            String user = openid;
            String pass = access_token;
            String type = "2";
            Check_login(user, pass, type);
        }
    }

    /**
     * true shows a cancellable loading HUD; false dismisses it if one exists, and errors in either
     * branch are only logged.
     */
    public void setProgress(boolean show) {

        if (show) {
            try{ progress_bar = ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);}catch(Exception e){e.printStackTrace();}
        }else{
            try{ if(progress_bar !=null) progress_bar.dismiss();}catch(Exception e){e.printStackTrace();}
        }

    }
    /**
     * Posts the credentials plus app id, app key and the device language code (for example "zh" on
     * a Chinese locale) to SERVER_URL + "/client/app/auth"; with no connection a settings dialog
     * is shown instead.
     */
    public void Check_login(String User_emailid, String User_password ,String Type) {

        if (Utils.isInternetConnected(getActivity())) {
            try {
                RequestParams params = new RequestParams();
                params.put("user", User_emailid);
                params.put("pass", User_password);
                params.put("type", Type);
                params.put("app_id", "APP_ID_PLACEHOLDER");
                params.put("app_key", "APP_KEY_PLACEHOLDER");
                params.put("lang", Locale.getDefault().getLanguage());

                // Only the endpoint is logged, not the parameter values.
                Debug.e(TAG, "login params:https://api.example/client/app/auth");

                if (clientPhotos != null) clientPhotos.cancelRequests(getActivity(), true);
                if (clientPhotos != null) clientPhotos.cancelRequests(getActivity(), true);
                clientPhotos = new AsyncHttpClient();
                // 180000 ms gives the server up to three minutes before onFailure reports a
                // timeout.
                clientPhotos.setTimeout(180000);
                clientPhotos.post(getActivity(), Constants.SERVER_URL + "/client/app/auth", params, new MyPhotosResponseHandler());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
    }
    /**
     * Created in Check_login on the UI thread, so its callbacks can show toasts and dialogs and
     * finish the activity.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            // onStart shows the HUD and onFinish hides it; onFailure also hides it in case it
            // comes first.
            setProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody,"UTF-8");
                Debug.e(TAG, "response::" + response.length());

                if (response!=null && response.length()>0) {

                    try {

                        JSONObject json = new JSONObject(response);
                        // getInt throws if "code" is missing or not a number; the inner catch then
                        // logs it and the user sees no message.
                        int code        = json.getInt("code");

                        // Codes 100, 112, 20 and 10 map to toasts, 1 means success, and any other
                        // code is ignored without a message.
                        if (code==100){
                            alert.showAlertToast(getActivity(),getString(R.string.msg_internet_connection_error));
                        } else if (code==112){
                            alert.showAlertToast(getActivity(),getString(R.string.msg_incorret_login));
                        } else if (code==20){
                            alert.showAlertToast(getActivity(),getString(R.string.msg_incorret_login));
                        } else if (code==10){
                            alert.showAlertToast(getActivity(),getString(R.string.msg_account_disable));
                        } else if (code==1){

                            // The account fields are read from the top level of the response, the
                            // same object that holds "code".
                            JSONObject data = new JSONObject(response);

                            String name="",email="",photo_normal="",photo_small="";
                            if (data.has("uid"))            uid             =  data.getInt("uid");
                            if (data.has("token"))          access_token    =  data.getString("token");
                            if (data.has("name"))           name            =  data.getString("name");
                            if (data.has("email"))          email           =  data.getString("email");
                            if (data.has("photo_normal"))   photo_normal    =  data.getString("photo_normal");
                            if (data.has("photo_small"))    photo_small     =  data.getString("photo_small");

                            // Everything is stored as strings; a uid of 42 is saved as "42", or
                            // "-1" if the response had none.
                            Utils.setPref(getActivity(),Utils.C_ACCESS_TOKEN, access_token);
                            Utils.setPref(getActivity(),Utils.C_UID, String.valueOf(uid));
                            Utils.setPref(getActivity(),Utils.C_NAME, name);
                            Utils.setPref(getActivity(),Utils.C_EMAIL, email);
                            Utils.setPref(getActivity(),Utils.C_PHOTO_NORMAL, photo_normal);
                            Utils.setPref(getActivity(),Utils.C_PHOTO_SMALL, photo_small);

                            // RESULT_OK tells the caller that the preferences now hold a signed-in
                            // account.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }catch(Exception e){e.printStackTrace();}
                } else {
                    alert.showAlertToast(getActivity(),getResources().getString(R.string.msg_internet_connection_error));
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
        public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
            setProgress(false);
            try {
                // responseBody can be null, for example on a timeout; the String constructor then
                // throws, and the catch only logs it after SetTimeOutException has run.
                Utils.SetTimeOutException(getActivity(), statusCode, error, true);
                String response = new String(responseBody,"UTF-8");
                Debug.e(TAG, "Check_login::" + response);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
