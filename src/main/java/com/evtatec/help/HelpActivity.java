package com.evtatec.help;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evtatec.Constant;
import com.evtatec.R;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * The app's start: the help request form above the user's past requests.
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by both fragments' initAds, so it is set before their views are made.
        Constant.bannerIds = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.banner_ids)));
        setContentView(R.layout.activity_help);
    }
}
