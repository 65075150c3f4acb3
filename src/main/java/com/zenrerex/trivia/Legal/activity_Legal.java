/*
 * Legal menu screen that swaps the SERIF font for an Ubuntu font file before building its layout,
 * then opens the privacy or terms page or closes itself, depending on which handler is called.
 */
package com.zenrerex.trivia.Legal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.TypefaceUtil;

// ############################ LEGAL CLASS ############################
public class activity_Legal extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");


        setContentView(R.layout.activity__legal); //sets design layer XMl
    }

    // TOP CORNER
    public void FinishActivity(View v){
        // Ends only this screen, so the one below it on the back stack shows again.
        finish();
    }

    // PRIVACY POLICY BUTTON
    public void OpenPrivacyLink(View v){
        // The privacy screen opens on top of this one, so closing it returns here.
        Intent privacyintent = new Intent(this, activity_Privacy.class);
        startActivity(privacyintent);
    }

    // TERMS OF USE BUTTON
    public void OpenTermsLink(View v){
        // The terms screen opens on top in the same way, and closing it returns here.
        Intent termsintent = new Intent(this, activity_Terms.class);
        startActivity(termsintent);
    }



}
