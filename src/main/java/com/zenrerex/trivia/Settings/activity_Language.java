/*
 * Lists the languages from the languages API, checks the row whose name matches the "language"
 * extra, and returns the tapped language's name and code as the result before closing.
 * SettingsFragment starts it with request 111 and reads the "selectedLangName" and
 * "selectedLangCode" extras. The list is built only in onCreate, and the adapter and the click
 * handler both index into it.
 */
package com.zenrerex.trivia.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Languages;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_Language extends Activity
{
    //Global Variables
    API_Languages aLanguages;
    API_Player aPlayer;
    Languages apilang;
    SharedPreferences settings;
    ListView listview;
    JSONObject response;
    /**
     * Created with the object, so the list is empty, and the view shows no rows, when the response
     * is null or the array cannot be read.
     */
    List<Languages> languages = new ArrayList<Languages>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__language);
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        apilang= new Languages();

        listview = (ListView)findViewById(R.id.listview);
        aLanguages = new API_Languages();
        aPlayer = new API_Player();

        // The URL is only the API_Languages string; the token comes from the "UserData"
        // preferences.
        response = aLanguages. GetLanguages(settings.getString("UserToken", null), getResources().getString(R.string.API_Languages));

        if(response != null){
            languages.clear();

            try
            {
                //Get the array of languages
                JSONArray data = response.getJSONArray("data");

                // A bad entry stops the loop, but the entries added before it stay in the list.
                for (int i = 0; i < data.length(); i++)
                {
                    //Get the objects and set into array list
                    Languages current = new Languages();
                    JSONObject currentobj = data.getJSONObject(i);
                    current.setCode(currentobj.getString("code"));
                    current.setName(currentobj.getString("nm"));
                    languages.add(current);

                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        //Set listview selection and put in array
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setAdapter(new LanguageAdapter(languages));

        apilang.setName(getIntent().getStringExtra("language"));

        for(int i = 0; i < languages.size(); i++){
            Languages current = languages.get(i);
            // Names are upper-cased on both sides, because the caller passes the label text in
            // upper case.
            if(apilang.getName().toUpperCase().equals(current.getName().toUpperCase())){
                // The loop does not stop at the first match, so with equal names the last one
                // stays checked.
                listview.setItemChecked(i, true);
            }
        }

        //Set listview click listener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id)
             {
                 //Pass values back to settings
                 Intent intent = new Intent();
                 // The position indexes the same list the adapter shows, so it picks the tapped
                 // language.
                 intent.putExtra("selectedLangName", languages.get(position).getName());
                 intent.putExtra("selectedLangCode", languages.get(position).getCode());
                 // RESULT_OK with both extras is what SettingsFragment reads to update
                 // selectedlang and its label.
                 setResult(RESULT_OK, intent);
                 finish();


            }
        });

    }

    /**
     * Closing this way sets no result, so the caller gets no data and keeps its current language.
     */
    public void FinishActivity(View v) {
        finish();
    }

    // Custom list adapter
    public class LanguageAdapter extends BaseAdapter {
        /**
         * Fetched in the constructor from the enclosing activity, which is possible because this
         * inner class is not static.
         */
        private LayoutInflater inflater = null;
        List<Languages> data;

        //Constructor
        public LanguageAdapter(List<Languages> data) {
            this.data = data;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //Custom functions required due to extended class
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the index the click handler uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;
            // Only inflates when no recycled row is handed in; a reused row just gets new text.
            if (vi == null)
            {
                //Create a new Inflater from XML referencec, and inflate default view
                vi = inflater.inflate(R.layout.language_item, null);
            }

            //Lookup in the view a match for what you need to change programmatically - good practise
            TextView text = (TextView)vi.findViewById(R.id.language_txt);

            //Set values
            text.setText(data.get(position).getName().toUpperCase());

            //Return to UI
            return vi;
        }
    }

}
