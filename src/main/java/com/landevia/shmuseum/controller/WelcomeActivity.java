package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;

/**
 * The launcher: the three welcome pages; its button leads on to sign-up when nobody is logged in,
 * else to the screen the account's state asks for.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new WelcomeFragment(position);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isLogin(WelcomeActivity.this))
                    Common.redirectUserActivity(WelcomeActivity.this);
                else
                    startActivity(new Intent(WelcomeActivity.this, SignUpActivity.class));
                finish();
            }
        });
    }
}
