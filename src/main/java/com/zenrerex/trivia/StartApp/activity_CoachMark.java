/*
 * Shows a coach-mark animation from a bundled HTML page in a transparent WebView, with the view's
 * height set to the screen width minus margins. StartOnboard opens activity_Onboarding and closes
 * this screen. The loading and sizing run in onCreate and again in onResume.
 */
package com.zenrerex.trivia.StartApp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Trivia.activity_Onboarding;

public class activity_CoachMark extends Activity{
    WebView coachweb;
    Button gotit_coach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__coach_mark);
        coachweb = (WebView) findViewById(R.id.coach_anim_webv) ;
        gotit_coach = (Button) findViewById(R.id.btn_gotit_coach) ;

        coachweb.loadUrl("file:///android_res/raw/coach_gif.html");
        // Fully transparent background.
        coachweb.setBackgroundColor(Color.TRANSPARENT);
        coachweb.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // A 20 dp margin in pixels, taken off both sides: at 1080 px wide with density 3 the
        // margin is 60 px and the height becomes 960 px.
        int webviewMargins = (int) (20 * Resources.getSystem().getDisplayMetrics().density);
        screenWidth -= webviewMargins * 2;
        // The cast needs the WebView's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coachweb.getLayoutParams();
        layoutParams.height = screenWidth;
        coachweb.setLayoutParams(layoutParams);

    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also follows onCreate, so on first start the page loads and is sized twice; on
        // return to this screen the page reloads.
        coachweb.loadUrl("file:///android_res/raw/coach_gif.html");
        coachweb.setBackgroundColor(Color.TRANSPARENT);
        coachweb.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int webviewMargins = (int) (20 * Resources.getSystem().getDisplayMetrics().density);
        screenWidth -= webviewMargins * 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coachweb.getLayoutParams();
        layoutParams.height = screenWidth;
        coachweb.setLayoutParams(layoutParams);
    }
    /**
     * Its View parameter fits the form Android needs for a layout onClick handler. finish() keeps
     * this screen off the back stack, so Back from onboarding does not return here.
     */
    public void StartOnboard(View v){
        Intent intent = new Intent(activity_CoachMark.this,activity_Onboarding.class);
        startActivity(intent);
        finish();
    }
}
