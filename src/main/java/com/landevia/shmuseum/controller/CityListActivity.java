package com.landevia.shmuseum.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.CityListAdapter;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.object.City;

import java.util.ArrayList;

/**
 * The cities the server offers (kept in PREF_CITYLIST); choosing one stores its code and returns
 * RESULT_OK.
 */
public class CityListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.choose_city));
        }

        CityListAdapter adapter = new CityListAdapter(this, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ArrayList<City> cities = new Gson().fromJson(Preference.getPref(this, Constants.PREF_CITYLIST, ""),
                new TypeToken<ArrayList<City>>() {}.getType());
        if (cities != null)
            adapter.loadData(cities);
    }

    public void chooseCity(Integer code) {
        Preference.setPref(this, Constants.PREF_CITYCODE, code);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
}
