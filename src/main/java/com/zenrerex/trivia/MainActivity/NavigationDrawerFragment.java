/*
 * The hosting activity must implement NavigationDrawerCallbacks. onAttach fills mItems from the
 * drawer_items array, onCreateView binds them through an adapter, and a click goes through
 * selectItem to the activity. setup must run after the activity's views exist; until then
 * openDrawer and closeDrawer do nothing and isDrawerOpen reports false. The Challenges badge is
 * the second entry of mItems; it is changed on the main thread and redrawn through refreshList.
 */
package com.zenrerex.trivia.MainActivity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.RoundImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu: user header, the menu items and the login/sign-out controls. Items are in the
 * order MainActivity.ChangeFragment expects: 0 feed, 1 challenges, 2 settings, 3 legal, 4 help,
 * 5 invite. Opening and closing are not animated, so isDrawerOpen() changes at once.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so a selection after detach only closes the drawer.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ImageView mUserImage;
    private TextView mUserName;
    private ArrayAdapter<NavigationItem> mAdapter;
    private final List<NavigationItem> mItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
        // Cleared first so that a second attach does not append the items twice.
        mItems.clear();
        // Each item starts with an empty badge, which getView hides.
        for (String text : activity.getResources().getStringArray(R.array.drawer_items))
            mItems.add(new NavigationItem(text, ""));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mUserImage = (ImageView) view.findViewById(R.id.drawer_user_img);
        mUserName = (TextView) view.findViewById(R.id.drawer_user_name);

        // The adapter is backed by mItems itself, so changing an item and calling
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new ArrayAdapter<NavigationItem>(inflater.getContext(), R.layout.drawer_item, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every field, including badge visibility, is set each time;
                // otherwise a stale badge from another row could show.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
                NavigationItem item = getItem(position);
                ((TextView) convertView.findViewById(R.id.drawer_item_text)).setText(item.getItemText());
                TextView badge = (TextView) convertView.findViewById(R.id.drawer_item_badge);
                String notif = item.getNotifText();
                badge.setText(notif);
                badge.setVisibility(notif == null || notif.length() == 0 ? View.GONE : View.VISIBLE);
                return convertView;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.drawer_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectItem(position);
            }
        });
        return view;
    }

    /**
     * fragmentId is the id of this fragment's view inside drawerLayout.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity, so setup must run after the activity has set its content
        // view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void openDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(mFragmentContainerView, false);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView, false);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Closes the drawer first, then tells the activity which item was chosen.
     */
    public void selectItem(int position) {
        // The drawer closes even when no callback is attached.
        closeDrawer();
        if (mCallbacks != null)
            mCallbacks.onNavigationDrawerItemSelected(position);
    }

    /**
     * Shows the name and the picture (cropped round) in the header; a null picture shows the
     * guest image. email is not shown.
     */
    public void setUserData(String name, String email, Bitmap avatar) {
        // Before onCreateView the views are null and the call is dropped; nothing is kept for
        // later.
        if (mUserName == null)
            return;
        mUserName.setText(name);
        if (avatar == null)
            avatar = BitmapFactory.decodeResource(mUserImage.getResources(), R.drawable.guest_user);
        // The picture is cropped to a circle first and then drawn as an oval by RoundImage, so a
        // square crop fills the view as a round picture.
        mUserImage.setImageDrawable(new RoundImage(RoundImage.GetCroppedImage(avatar)));
    }

    /**
     * Sets the Challenges badge ("" hides it). Safe to call from any thread.
     */
    public void UpdateChallengeNumber(final String number) {
        // Posting to the main looper lets background tasks call this; the change runs later, not
        // before the method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Index 1 is the Challenges entry; mItems must hold at least two items by the time
                // this runs, or it throws.
                mItems.get(1).setNotifText(number);
                refreshList();
            }
        });
    }

    public void refreshList() {
        // mAdapter is null until onCreateView, so calls before that only leave mItems changed.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
