package com.garvonor.arservice.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.garvonor.arservice.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler of the AR content module. It shows a loading dialog unless quiet mode is set
 * in init(); subclasses override handleResponse and pass the result code through prepareHandler.
 */
public class HttpHandler extends AsyncHttpResponseHandler {
    public Context context;
    private ProgressDialog pDialog = null;
    private int nQuiteMode = 0;    // 0: loading dialog, 1 and 2: quiet

    public HttpHandler(Context ctx) {
        context = ctx;
        // init() runs before the mode check, so subclasses call setQuiteLoading inside init().
        init();

        if (nQuiteMode == 0) {
            pDialog = new ProgressDialog(ctx);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(ctx.getString(R.string.ar_loading));
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    public void init() {
    }

    public void setQuiteLoading(int nQuiteMode) {
        this.nQuiteMode = nQuiteMode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // An empty body is not handled.
        try {
            String response = new String(bytes, "UTF-8");
            if (response.length() > 0) handleResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
        // Nothing is applied; the dialog closes in onFinish.
        if (error != null) error.printStackTrace();
    }

    @Override
    public void onFinish() {
        if (pDialog != null) pDialog.dismiss();
        super.onFinish();
    }

    public void handleResponse(String response) {
    }

    /**
     * Returns true when the caller should stop handling: every code except 1. The message of a
     * refused request is shown.
     */
    public boolean prepareHandler(int code, String msg) {
        if (code == 1) return false;
        if (msg != null && msg.length() > 0) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return true;
    }
}
