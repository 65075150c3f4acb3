package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.TypefaceUtil;

// ############################ INTUITION SCORE INFO CLASS ############################
public class activity_Intuito extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize screen
        super.onCreate(savedInstanceState);

        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");

        setContentView(R.layout.activity__intuito); //sets design layer XMl
    }

    // On the top left
    public void FinishActivity(View v){
        finish();
    }
}
