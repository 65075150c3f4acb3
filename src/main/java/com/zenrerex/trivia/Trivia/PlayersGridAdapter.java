/*
 * Shows friends in a grid with a name search and a single selection. getView builds or reuses each
 * row and fills its name, invite badge, selection badge and circular picture. It also attaches a
 * click listener that moves the selection and reports the clicked position to the hosting context,
 * which must implement PlayersGridInterface because the listener casts it. CustomFilter narrows
 * originalFriends by name, and publishResults swaps the result into friends, which getCount,
 * getItem and getView all read.
 */
package com.zenrerex.trivia.Trivia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.FbFriend;

import java.util.ArrayList;
import java.util.List;

public class PlayersGridAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds the selected friend, and the badge view of the row that shows it now. getView compares
     * friends by identity, because the grid recycles row views for other friends.
     */
    private FbFriend selectedFriend;
    /**
     * The badge of the row last shown or clicked for selectedFriend; a click hides it before
     * marking a new row.
     */
    private ImageView selectedFriendBadge;
    private CustomFilter customFilter;
    public interface PlayersGridInterface {
        void onPlayerSelected(int position);
    }

    /**
     * The list currently displayed; it starts as the constructor's list and is replaced by each
     * filter result.
     */
    private List<FbFriend> friends;
    /**
     * The unfiltered list every search starts from; it and friends begin as the same object.
     */
    private List<FbFriend> originalFriends;
    private Context context;

    public PlayersGridAdapter(Context context, List<FbFriend> fbFriends) {
        this.context = context;
        this.friends = fbFriends;
        this.originalFriends = fbFriends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public FbFriend getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same friend can get a different
        // id after a search.
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final ViewHolder holder;

        // A null row means there is no view to reuse; the new row stores its ViewHolder as its tag
        // so later reuses skip the lookups.
        if(row == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.player_grid_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        }else{
            holder = (ViewHolder) row.getTag();
        }

        final FbFriend friend = friends.get(position);
        holder.playerName.setText(friend.getName());

        if(friend.getIsInvitable() == 1){
            holder.invitableBadge.setVisibility(View.VISIBLE);

        }else{
            holder.invitableBadge.setVisibility(View.GONE);
        }

        // Every branch sets the badge, because a reused row may still show the badge from the
        // friend it displayed before.
        if(selectedFriend != null){
            if(friend == selectedFriend){
                // Recording this badge lets the next click hide the selected friend's badge on
                // whichever row now shows that friend.
                selectedFriendBadge = holder.selectedBadge;
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }else{
                holder.selectedBadge.setVisibility(View.GONE);
            }
        }else{
            holder.selectedBadge.setVisibility(View.GONE);
        }

        // The INVITE entry shows the bundled invite_red image made circular instead of loading a
        // picture URL.
        if(friend.getId().equals("INVITE")){

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.invite_red);
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bm);
            circularBitmapDrawable.setCircular(true);
            holder.playerImage.setImageDrawable(circularBitmapDrawable);

        }else {

            // Glide loads the URL as a bitmap and center-crops it; guest_user appears when the
            // load fails (error) or the URL is null (fallback).
            Glide.with(context).load(friend.getPictureUrl()).asBitmap().centerCrop()
                    .error(R.drawable.guest_user)
                    .fallback(R.drawable.guest_user).into(new BitmapImageViewTarget(holder.playerImage) {

                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.playerImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedFriendBadge != null){
                    selectedFriendBadge.setVisibility(View.GONE);
                }

                // Only a friend whose invitable value is 0 becomes the selection; clicking an
                // invitable friend leaves nothing selected, yet the listener hears about every
                // click with the position in the current filtered list.
                selectedFriend = null;
                if(friend.getIsInvitable() == 0) {
                    selectedFriend = friend;
                    selectedFriendBadge = holder.selectedBadge;
                    holder.selectedBadge.setVisibility(View.VISIBLE);
                }

                ((PlayersGridInterface)context).onPlayerSelected(position);
            }
        });

        return row;
    }

    @Override
    public Filter getFilter() {
        if(customFilter == null){
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    class ViewHolder{
        ImageView playerImage;
        ImageView selectedBadge;
        ImageView invitableBadge;
        TextView playerName;

        ViewHolder(View item){
            playerImage = (ImageView) item.findViewById(R.id.playerImage);
            selectedBadge = (ImageView) item.findViewById(R.id.selectedBadge);
            invitableBadge = (ImageView) item.findViewById(R.id.invitableBadge);
            playerName = (TextView) item.findViewById(R.id.playerName);
        }
    }

    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            List<FbFriend> searchedFriends = new ArrayList<>();

            // A null or empty query returns originalFriends unchanged; otherwise the query and
            // each name are lower-cased and matched by substring, e.g. "An" keeps "Joan" and
            // "Anna".
            if(constraint != null && constraint.length() > 0){

                constraint = constraint.toString().toLowerCase();

                for(FbFriend friend : originalFriends){

                    if(friend.getName().toLowerCase().contains(constraint.toString())){
                        searchedFriends.add(friend);
                    }
                }

                results.values = searchedFriends;
                results.count = searchedFriends.size();

            }else{
                results.values = originalFriends;
                results.count = originalFriends.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The result becomes the displayed list; a count of zero calls
            // notifyDataSetInvalidated, and any other count calls notifyDataSetChanged.
            friends = (List<FbFriend>) results.values;

            if(results.count > 0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
        }
    }
}
