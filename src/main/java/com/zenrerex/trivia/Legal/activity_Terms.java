/*
 * Shows the terms of use web page in a WebView with JavaScript turned on, and closes the screen
 * when FinishActivity is called from the corner control.
 */
package com.zenrerex.trivia.Legal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.zenrerex.trivia.R;

// ############################ TERMS CLASS ############################
public class activity_Terms extends ActionBarActivity {


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__terms); //sets design layer XMl

        // Must run after setContentView, or the lookup finds no view and the next line throws.
        WebView termsweb = (WebView) findViewById(R.id.WebViewterms);
        termsweb.getSettings().setJavaScriptEnabled(true);
        // The URL is the PREFIX and TERMS strings joined with no separator added between them.
        termsweb.loadUrl(getResources().getString(R.string.PREFIX) + getResources().getString(R.string.TERMS));


    }

    // TOP CORNER
    public void FinishActivity(View v){
        finish();
    }
}
