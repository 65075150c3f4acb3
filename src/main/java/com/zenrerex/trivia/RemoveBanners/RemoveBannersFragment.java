/*
 * Fragment with one button that records, in the "UserData" preferences, that banners are removed.
 * Each click reads "RemoveAds" (default "no") and writes "yes" only when it was "no"; the same
 * toast shows in both cases. The preferences are opened in onCreateView, before the listener that
 * uses them can fire.
 */
package com.zenrerex.trivia.RemoveBanners;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zenrerex.trivia.R;

// ############################# REMOVE BANNERS CLASS #############################
public class RemoveBannersFragment extends Fragment {

    Button btn_removeads;
    View view;
    SharedPreferences settings;
    /**
     * Holds the value read on the latest click; it is not read anywhere else.
     */
    String remads;
    SharedPreferences.Editor editor;



	public RemoveBannersFragment()
	{
	}

	@Override public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialize screen
        settings = getActivity().getSharedPreferences("UserData",
                getActivity().MODE_PRIVATE);

        view = inflater.inflate(R.layout.fragment_remove_banners, container,
				false);

        // The lookup uses the inflated view, because the fragment's view is not attached to the
        // activity until onCreateView returns.
        btn_removeads = (Button) view.findViewById(R.id.btn_removeads);
        btn_removeads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Check if already paid
                remads = settings.getString("RemoveAds", "no");

                // Only the exact value "no", including the default when the key is absent, causes
                // a write; "yes" or any other stored value is left as it is.
                if(remads.equals("no")){
                    editor = settings.edit();
                    editor.putString("RemoveAds", "yes");
                    // apply writes to disk in the background, but a later getString in this
                    // process already sees "yes".
                    editor.apply();
                    Toast.makeText(getActivity(),
                            "Banners removed", Toast.LENGTH_LONG)
                            .show();
                } else{
                    Toast.makeText(getActivity(),
                            "Banners removed", Toast.LENGTH_LONG)
                            .show();
                }


            }
        });

        // The inflated view must be returned for the fragment to show it.
        return view;




	}

}
