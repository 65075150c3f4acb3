/*
 * Routes analytics events to the Mixpanel SDK through one lazily created shared instance. Callers
 * set a context, then call init() to read the token from string resources. Every track overload
 * funnels into sendTrack, which logs the event, stops when disabled, and otherwise sends it and
 * flushes if forceFlush is set.
 */
package com.zenrerex.trivia.Utils;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenrerex.trivia.R;

import java.util.Map;

import org.json.JSONObject;

public class MixPanel {



   private static MixPanel mInstance = null;

   private Context context;
   private String token;


   private final String TAG = "MIXPANEL_TAG";
   public boolean enabled = true;
   public boolean forceFlush = true;


    public static MixPanel getInstance() {
        if (mInstance == null) {
            mInstance = new MixPanel();
        }
        return mInstance;
    }


    public Context getContext() {
        return context;
    }

    public MixPanel setContext(Context context) {
        this.context = context;
        return this;
    }

  /**
   * Returns false and leaves the token unset when no context is given; events tracked before a
   * successful init pass a null token to the SDK.
   */
  public boolean init() {
      if (context == null) return false;

      token = context.getResources().getString(R.string.Mix_Panel_Token);
      return true;
  }


    public void track(String eventName){
        sendTrack(eventName, null);
    }
    public void track(String eventName, JSONObject props){
        sendTrack(eventName, props);
    }
    public void track(String eventName, Map<String,Object> map){
        JSONObject props = new JSONObject(map);
        sendTrack(eventName, props);
    }


    public MixpanelAPI getMixpanelInstance(){
      return   MixpanelAPI
              .getInstance(context, token);
    }







   // ------------ private section


    private void sendTrack(String eventName, JSONObject props){
        // Logging runs before the enabled check, so disabled events still show up in the log.
        if(props==null){
            Global.log("eventName:" + eventName ,TAG);
        }else {
            Global.log("eventName:" + eventName +" props:"+props.toString(),TAG);
        }
        if(!enabled){
            Global.log("mixpanel disabled",TAG);
            return;
        }
        MixpanelAPI mixpanel = MixpanelAPI
                .getInstance(context, token);
        mixpanel.track(eventName, props);
        // Flushing after each event sends it at once instead of waiting for the SDK's batching.
        if(forceFlush) {
           mixpanel.flush();
        }
    }

  }
