package com.zenrerex.trivia.Help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.TypefaceUtil;

// ############################ HELP CLASS ############################
public class activity_Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");

        setContentView(R.layout.activity_help); //sets design layer XMl

    }

    // On the top left
    public void FinishActivity(View v){
        finish();
    }

    // ON the faq link
    public void OpenFaqLink(View v){
        Intent faqintent = new Intent(this, activity_FAQ.class);
        startActivity(faqintent);
    }

    // On the RULES link
    public void OpenRulesLink(View v){
        Intent rulesintent = new Intent(this, activity_Rules.class);
        startActivity(rulesintent);
    }




}
