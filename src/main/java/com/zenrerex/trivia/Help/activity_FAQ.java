/*
 * Shows the FAQ web page in a WebView with JavaScript turned on, and closes the screen when
 * FinishActivity is called from the back control.
 */
package com.zenrerex.trivia.Help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;

import com.zenrerex.trivia.R;

// ############################ FAQ CLASS ############################
public class activity_FAQ extends ActionBarActivity {


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__faq); //sets design layer XMl

        // Must run after setContentView, or the lookup finds no view and the next line throws.
        WebView faqweb = (WebView) findViewById(R.id.WebViewfaq);
        faqweb.getSettings().setJavaScriptEnabled(true);
        // The URL is the PREFIX and FAQ strings joined with no separator added between them.
        faqweb.loadUrl(getResources().getString(R.string.PREFIX) + getResources().getString(R.string.FAQ));


    }

    // Pressing the back button
    public void FinishActivity(View v){
        finish();
    }


}
