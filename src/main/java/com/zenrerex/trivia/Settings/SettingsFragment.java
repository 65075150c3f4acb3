/*
 * Settings screen that loads the player's settings from the player API, shows them on four toggles
 * and a language label, and sends them back when Done is tapped. onCreateView calls
 * GetDataForUser, then Togglestate, then adds the listeners; Togglestate depends on the Integer
 * fields and apilang that GetDataForUser fills. Tapping the language label opens activity_Language
 * with request code 111, and its result lands in selectedlang, which Done sends along with the
 * toggle values. After a save with a non-null response, the chosen code becomes the locale, is
 * stored in preferences and MainActivity is started again.
 */
package com.zenrerex.trivia.Settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrerex.trivia.API.API_Languages;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Languages;

import java.util.Locale;

import org.json.JSONObject;

// ##################### SETTINGS CLASS ##########################

public class SettingsFragment extends Fragment {

    //global variables
    View view;
    TextView done_txt;
    TextView lang_text;
    SharedPreferences settings;
    ToggleButton someone_tgl;
    ToggleButton update_tgl;
    ToggleButton accepted_tgl;
    ToggleButton audio_tgl;
    /**
     * apilang is the language the server returned; selectedlang is the one Done sends, starting as
     * a copy of apilang and changed by the language picker.
     */
    Languages apilang;
    Languages selectedlang;
    /**
     * These four stay null until the server values parse; Togglestate leaves every toggle
     * untouched while any of them is null.
     */
    Integer someoneVal;
    Integer updateVal;
    Integer acceptedVal;
    Integer soundVal;
    API_Player aPlayer;
    API_Languages aLanguages;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        //Initialize screen
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        aPlayer = new API_Player();
        aLanguages = new API_Languages();
        // "UserData" holds UserToken and UserID for the API calls, and this class writes Audio,
        // Locale and LanguageCode to it.
        settings = getActivity().getSharedPreferences("UserData",
                getActivity().MODE_PRIVATE);

        //Initialize global UI elements
        someone_tgl = (ToggleButton) view.findViewById(R.id.toggleSomeone);
        update_tgl = (ToggleButton) view.findViewById(R.id.toggleUpdate);
        accepted_tgl = (ToggleButton) view.findViewById(R.id.toggleAccept);
        audio_tgl = (ToggleButton) view.findViewById(R.id.toggleSounds);
        done_txt = (TextView) view.findViewById(R.id.settingsDone_txt);
        lang_text = (TextView) view.findViewById(R.id.lang_text);
        apilang = new Languages();
        selectedlang = new Languages();

        //Get, Set, Add
        GetDataForUser();
        // Togglestate must run after GetDataForUser, since it reads the values that call sets.
        Togglestate();
        AddDoneListener();
        AddLangListener();

        return view;
    }

    private void AddLangListener() {
        //Language Button
        lang_text.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                //Get language list, create new activity and pass though global language
                Intent intent = new Intent(getActivity(),activity_Language.class);
                // Passes the label text, already upper-cased, and activity_Language compares names
                // ignoring case, so "ENGLISH" still matches "English".
                intent.putExtra("language",lang_text.getText().toString());
                // The 111 must match the check in onActivityResult; started from the fragment, the
                // result comes back to this fragment.
                startActivityForResult(intent, 111);

            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked: if the picker closes without choosing, data is null,
        // getStringExtra throws inside the try, and selectedlang and the label keep their old
        // values.
        if(requestCode == 111)
        {
            try
            {
                //Set the language Text with the results & object
                selectedlang.setCode(data.getStringExtra("selectedLangCode"));
                selectedlang.setName(data.getStringExtra("selectedLangName"));
                // The label shows the name upper-cased, which is also the form sent back to the
                // picker next time.
                lang_text.setText(selectedlang.getName().toUpperCase());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }            
    }  

    public void Togglestate(){
        //Pass the toggle button values and set them correctly
        if(someoneVal != null && updateVal != null && acceptedVal != null && soundVal != null){

            // Comparing Integer with the int 1 unboxes the value, so this tests the number, not
            // object identity; any value other than 1, such as 2, leaves the toggle off.
            if(someoneVal == 1){
                someone_tgl.setChecked(true);
            } else{
                someone_tgl.setChecked(false);
            }

            if(updateVal == 1){
                update_tgl.setChecked(true);
            } else{
                update_tgl.setChecked(false);
            }

            if(acceptedVal == 1){
                accepted_tgl.setChecked(true);
            } else{
                accepted_tgl.setChecked(false);
            }

            if(soundVal == 1){
                audio_tgl.setChecked(true);
            } else{
                audio_tgl.setChecked(false);
            }

        }

        //Fall back to English when no language came from the server
        if(apilang.getName() != null){
            lang_text.setText(apilang.getName().toUpperCase());
        } else{
            apilang.setName("English");
            apilang.setCode("en");
            lang_text.setText(apilang.getName().toUpperCase());
            // The fallback is copied into selectedlang as well, so Done sends English unless the
            // user picks another language.
            selectedlang.setCode(apilang.getCode());
            selectedlang.setName(apilang.getName());
        }


    }

    public void GetDataForUser(){

        // Item_GET returns the response object directly, so the data is in place before the screen
        // is returned; a missing token or ID is passed on as null, and the URL joins the
        // API_Player and ITEM strings.
        JSONObject response = aPlayer.Item_GET(settings.getString("UserToken", null), getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID", null));

        if(response != null){

            try{
                SharedPreferences.Editor editor = settings.edit();

                // Expects data.stng holding snd, ntf with acpcl, gmupd and acpycl, and lng with
                // code and nm; a missing key throws and is caught below.
                JSONObject data = response.getJSONObject("data");
                JSONObject stng = data.getJSONObject("stng");

                // This inner try keeps a bad or missing "snd" from skipping the language and
                // notification values read after it.
                try{
                    //Get toggle values, set in global variables, set in settings
                    soundVal = Integer.valueOf(stng.getString("snd"));
                    if(soundVal == 0){
                        editor.putString("Audio", "off");
                    } else{
                        editor.putString("Audio", "on");
                    }
                    editor.apply();
                } catch(Exception e){
                    // When "snd" cannot be read, audio defaults to on and soundVal to 1, so it
                    // alone never blocks Togglestate.
                    editor.putString("Audio", "on");
                    soundVal = 1;
                    editor.apply();
                    e.printStackTrace();
                }

                //Get button value objects
                JSONObject ntfs = stng.getJSONObject("ntf");
                JSONObject lng = stng.getJSONObject("lng");

                //Set the apilang
                apilang.setCode(lng.getString("code"));
                apilang.setName(lng.getString("nm"));

                //Set the toggle buttons
                someoneVal = Integer.valueOf(ntfs.getString("acpcl"));
                updateVal = Integer.valueOf(ntfs.getString("gmupd"));
                acceptedVal = Integer.valueOf(ntfs.getString("acpycl"));
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Runs even when parsing failed, copying null values; Togglestate then replaces them
            // with the English fallback.
            selectedlang.setCode(apilang.getCode());
            selectedlang.setName(apilang.getName());
        }



    }

    public void AddDoneListener(){

        //Done button on top
        done_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each toggle is turned into 1 for checked or 0 for unchecked, the same form the
                // server sent.
                if(someone_tgl.isChecked()){
                    someoneVal = 1;
                } else{
                    someoneVal = 0;
                }

                if(update_tgl.isChecked()){
                    updateVal = 1;
                } else{
                    updateVal = 0;
                }

                if(accepted_tgl.isChecked()){
                    acceptedVal = 1;
                } else{
                    acceptedVal = 0;
                }

                SharedPreferences.Editor editor = settings.edit();

                // The Audio preference is written here at once, whether or not the server save
                // below succeeds.
                if(audio_tgl.isChecked()){
                    soundVal = 1;
                    editor.putString("Audio", "on");
                    editor.apply();
                } else{
                    soundVal = 0;
                    editor.putString("Audio", "off");
                    editor.apply();
                }

                //Save the settings, and move through services
                JSONObject response = aPlayer.Item_PUT_Settings(settings.getString("UserToken", null), getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID", null), someoneVal.toString(), updateVal.toString(), acceptedVal.toString(), soundVal.toString(), selectedlang);

                // A null response leaves the locale, the language preferences and the screen
                // unchanged; only the Audio preference has been saved by then.
                if(response != null){
                    //Set the locale language
                    setLocale(selectedlang.getCode());

                    // Locale and LanguageCode are both given the same code.
                    editor.putString("Locale", selectedlang.getCode());
                    editor.putString("LanguageCode", selectedlang.getCode());
                    editor.apply();

                    //Refresh the activity to apply chnaged languages
                    Intent refresh = new Intent(getActivity(), MainActivity.class);
                    // Marks this start of MainActivity as coming from the settings screen.
                    refresh.putExtra("FromSettings", "yes");
                    startActivity(refresh);
                }

            }
        });
    }

    //Set the locale
    public void setLocale(String lang) {

        // Builds a Locale from the code alone, such as "en", and sets it on the configuration of
        // the Resources returned by getResources().
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

}
