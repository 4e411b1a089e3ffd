/*
 * Base response callback for the app's HTTP requests: it shows loading according to a quiet mode,
 * turns the body into a string for handleResponse, and maps server result codes to a login prompt
 * or an alert. Subclasses override init to pick the mode and handleResponse to parse the body, and
 * call prepareHandler for the result code. The constructor calls init before choosing between
 * progress dialog, toast or nothing, so the mode must be set inside init; setting it later does
 * not change what was shown.
 */
package com.landevia.shmuseum.helper.network;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.controller.SignUpActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Debug;
import com.landevia.shmuseum.helper.view.AlertDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import me.drakeet.materialdialog.MaterialDialog;

public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public AppCompatActivity activity = null;

    private ProgressDialog pDialog = null;
    private int nDelayHide = 0;
    private int nQuiteMode = 0;    //0:显示加载对话框, 1:quite,提示"检查更新", 2:quite,不提示
    /**
     * Set when the user cancels the dialog; after that, onSuccess, onFailure and onFinish skip
     * their work for this request.
     */
    private boolean pdCancelled = false;

    // 这里处理弹出对话框
    public MyAsyncHttpResponseHandler(AppCompatActivity act) {

        activity = act;
        // Runs the subclass override first, so any nQuiteMode it sets decides the branch below.
        init();


        if( nQuiteMode>0 )
        {
            if(nQuiteMode==1)
                Toast.makeText(activity, activity.getString(R.string.check_updates), Toast.LENGTH_SHORT).show();
        }
        else {
            pDialog = new ProgressDialog(act);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    pDialog.cancel();

                    Toast.makeText(activity, activity.getString(R.string.msg_user_cancel), Toast.LENGTH_SHORT).show();
                    pdCancelled = true;
                }
            });
            pDialog.setMessage(act.getString(R.string.msg_loading));
            pDialog.setCancelable(true);
            pdCancelled = false;
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
    }

    public void init(){

    }

    public void delayHideDialog(int milliseconds)
    {
        nDelayHide = milliseconds;
    }

    public void setQuiteLoading(int nQuiteMode)
    {
        this.nQuiteMode = nQuiteMode;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    // Dialog提示加载文件进度
    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        final AppCompatActivity act = activity;
        final long totalSize2 = totalSize;
        final long bytesWritten2 = bytesWritten;

        if(nQuiteMode==0) {
            new Handler().post(new Runnable() {
                public void run() {
                    String str = act.getString(R.string.msg_loading);
                    // The percentage is added only when the size is known and under 20,000,000
                    // bytes; for example, 5,000 of 20,000 bytes appends "25%".
                    if (totalSize2 > 0 && totalSize2 < 20000000)
                        str += String.format("%2.0f%%", totalSize2 > 0 ? bytesWritten2 * 1.0 / totalSize2 * 100 : 0);

                    pDialog.setMessage(str);
                }
            });
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        if( !pdCancelled ) {
            try {
                // An empty or missing body calls neither handleResponse nor handleFailure; an
                // exception thrown while handling, such as a parse error, goes to handleFailure.
                String response = bytes == null ? "" : new String(bytes, "UTF-8");
                if (response.length() > 0) {
                    handleResponse(response);

                }
            } catch (Exception e) {
                e.printStackTrace();
                handleFailure();
            }
        }
    }

    @Override
    public void onFailure(int statuscode, Header[] header, byte[] bytes, Throwable error){
        if( !pdCancelled ) {
            try {
                // 网络错误时可能没有响应内容
                if (bytes != null) {
                    String response = new String(bytes, "UTF-8");
                    Debug.e("HttpRequest", response);
                }
                handleFailure();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish(){
        // Only mode 0 created a dialog; with nDelayHide above 0 it stays up that many milliseconds
        // after the request ends.
        if(pDialog!=null && nQuiteMode==0) {

            if( pdCancelled )
                return;

            if (nDelayHide == 0)
                pDialog.dismiss();
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                }, nDelayHide);
            }
        }

        super.onFinish();
    }

    public void handleFailure() {
    }


    public void handleResponse(String response) {

    }

    /**
     * Returns true when the caller should stop handling the response; only code 1 returns false. A
     * non-null newmsg is passed to Common.checkNewMessage whatever the code. Codes 10, 20 and 21
     * and any other code each show msg in a dialog.
     */
    public boolean prepareHandler(Integer code,String msg, Integer newmsg) {
        boolean ret = true;

        if(newmsg!=null)     //设置消息未读
            Common.checkNewMessage(newmsg);

        switch(code) {

            case 10:    //需要登录
                handleResponse10(msg);
                break;
            case 1:    //成功
                ret = false;
                break;
            case 20:
                handleResponse20(msg);
                break;
            case 21:
                handleResponse21(msg);
                break;
            default:
                handleResponse100(msg);
        }

        return ret;
    }

    /**
     * The OK button opens SignUpActivity and finishes the current activity; a failure while
     * building the dialog is only printed.
     */
    public void handleResponse10(final String msg) {
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);

            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
            mMaterialDialog.setMessage(msg);
            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mMaterialDialog.dismiss();

                    Intent i_login = new Intent(activity, SignUpActivity.class);
                    activity.startActivity(i_login);
                    activity.finish();

                }
            });
            mMaterialDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    public void handleResponse20(final String msg) {

        new AlertDialog().showAlertMessage(activity, null, msg);
    }

    public void handleResponse21(final String msg) {

        new AlertDialog().showAlertMessage(activity, null, msg);
    }

    /**
     * Fallback for any code not listed in prepareHandler; it shows msg in the same plain alert as
     * codes 20 and 21.
     */
    public void handleResponse100(final String msg) {
        new AlertDialog().showAlertMessage(activity, null, msg);
    }

}
