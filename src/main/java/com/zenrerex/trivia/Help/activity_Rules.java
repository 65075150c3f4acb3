/*
 * Shows the rules web page in a WebView with JavaScript turned on, and closes the screen when
 * FinishActivity is called from the corner control.
 */
package com.zenrerex.trivia.Help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.zenrerex.trivia.R;

// ############################ RULES CLASS ############################
public class activity_Rules extends ActionBarActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__rules); //sets design layer XMl

        // Must run after setContentView, or the lookup finds no view and the next line throws.
        WebView rulesweb = (WebView) findViewById(R.id.WebViewrules);
        rulesweb.getSettings().setJavaScriptEnabled(true);
        // The URL is the PREFIX and RULES strings joined with no separator added between them.
        rulesweb.loadUrl(getResources().getString(R.string.PREFIX) + getResources().getString(R.string.RULES));


    }

    // TOP CORNER
    public void FinishActivity(View v){
        finish();
    }


}
