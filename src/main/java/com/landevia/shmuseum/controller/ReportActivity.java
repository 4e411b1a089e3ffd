/*
 * Lets the user report the object named by the intent extras object_id and object_type, choosing
 * one of six reasons and adding an optional memo. doReport posts these to /api/me/spamreport. When
 * the response passes prepareHandler, the server's message appears in a dialog whose OK button
 * closes the activity. onResume sends logged-out users to Common.Logout.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_spamreport;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {
    private Spinner spinnerType;
    private EditText editMemo;
    /**
     * Target of the report, read from the launching intent and sent to the server as strings.
     */
    private Integer object_id, object_type;
    ArrayAdapter<String> adapter;
    AsyncHttpClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.report));
        }

        Intent mIntent = getIntent();
        // getExtras() must be non-null here; a missing key makes getInt return 0.
        object_id = mIntent.getExtras().getInt("object_id");
        object_type = mIntent.getExtras().getInt("object_type");

        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        editMemo = (EditText) findViewById(R.id.editMemo);
        // Index 0 is a placeholder, indices 1 to 6 are the reasons, and the index itself is sent
        // as report_type.
        List<String> typeList = new ArrayList<String>();
        typeList.add(getString(R.string.choose_report_type));
        typeList.add(getString(R.string.reason1));
        typeList.add(getString(R.string.reason2));
        typeList.add(getString(R.string.reason3));
        typeList.add(getString(R.string.reason4));
        typeList.add(getString(R.string.reason5));
        typeList.add(getString(R.string.reason6));

        adapter = new ArrayAdapter<>(this, R.layout.spinner_item_left, typeList);
        spinnerType.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked each time the screen returns, routing a logged-out user through Common.Logout.
        if (!Common.isLogin(this)) Common.Logout(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home acts as back, and all items are reported as handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                doReport();
                break;
        }
    }

    /**
     * Rejects the placeholder reason; otherwise it posts the target, the reason index and the
     * trimmed memo, which may be empty. For example, the third reason gives report_type 3.
     */
    private void doReport() {
        int report_type = spinnerType.getSelectedItemPosition();
        if (report_type == 0) {
            Common.requireSelection(this, R.string.report_type);
        } else {
            client = new AsyncHttpClient();
            client.post(this, Constants.SERVER_URL + "/api/me/spamreport", Requests.params_me_spamreport(this,
                                    String.valueOf(object_id), String.valueOf(object_type), String.valueOf(report_type), editMemo.getText().toString().trim()),
                    new MyAsyncHttpResponseHandler(this) {
                        @Override
                        public void handleResponse(String response) {
                            Data_me_spamreport result = new Gson().fromJson(response,
                                    new TypeToken<Data_me_spamreport>() {
                                    }.getType());
                            // The confirmation is shown only when prepareHandler returns false.
                            // The activity stays open until OK is tapped, and a failure while
                            // building the dialog is printed and leaves it open.
                            if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                                try {
                                    final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                                    mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                                    mMaterialDialog.setMessage(result.data.msg);
                                    mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            // Dismissing first and then finishing leaves the
                                            // report screen once the user acknowledges the
                                            // message.
                                            ReportActivity.this.finish();
                                        }
                                    });
                                    mMaterialDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }

}
