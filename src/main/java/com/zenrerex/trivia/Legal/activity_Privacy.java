/*
 * Shows the privacy policy web page in a WebView with JavaScript turned on, and closes the screen
 * when FinishActivity is called from the corner control.
 */
package com.zenrerex.trivia.Legal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.zenrerex.trivia.R;

// ############################ PRIVACY CLASS ############################
public class activity_Privacy extends ActionBarActivity {


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__privacy); //sets design layer XMl

        // Must run after setContentView, or the lookup finds no view and the next line throws.
        WebView privacyweb = (WebView) findViewById(R.id.WebViewprivacy);
        privacyweb.getSettings().setJavaScriptEnabled(true);
        // The URL is the PREFIX and PRIVACY strings joined with no separator added between them.
        privacyweb.loadUrl(getResources().getString(R.string.PREFIX) + getResources().getString(R.string.PRIVACY));


    }

    // ON TOP CORNER
    public void FinishActivity(View v){
        finish();
    }
}
