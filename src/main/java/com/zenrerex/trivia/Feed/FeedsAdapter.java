/*
 * Binds a list of FeedItem objects to RecyclerView rows inflated from the feed_item layout.
 * onCreateViewHolder inflates a row, caches its child views in a ViewHolder and attaches a click
 * listener. The listener passes the row's current position to the FeedListCallbacks registered
 * through setFeedListCallbacks. Clicks made before any callback is registered are ignored.
 * onBindViewHolder chooses a background and a call-to-action colour from the item's code, then
 * fills in the avatar, name, message, call-to-action text and time. The adapter keeps the caller's
 * own list object, and both RemoveFeed methods change that list and notify the view.
 */
package com.zenrerex.trivia.Feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerex.trivia.R;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.ViewHolder>{

    /**
     * This is the same list object the caller passed in; if it is changed elsewhere without a
     * notify call, the rows no longer match the data.
     */
    private List<FeedItem> mFeedItems;
    /**
     * Stays null until setFeedListCallbacks is called, which is why the click handler checks it.
     */
    private FeedListCallbacks mFeedsListCallbacks;
    Context context;

    public FeedsAdapter(Context context, List<FeedItem>feedItemList) {
        this.mFeedItems = feedItemList;
        this.context = context;
    }

    // Allows clicks events to be caught
    public void setFeedListCallbacks(FeedListCallbacks feedsListCallbacks) {
        this.mFeedsListCallbacks = feedsListCallbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item, null);
        final ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFeedsListCallbacks != null)
                {
                    // The position is read when the click happens, not when the holder is created,
                    // because the holder is reused for other items. It can be -1 while a removal
                    // is still pending.
                    mFeedsListCallbacks.onFeedAction(viewHolder.getAdapterPosition());
                }
            }
        });

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder feedsListRowHolder, int i) {


        final FeedItem feedItem = mFeedItems.get(i);

        // The switch unboxes the Integer code, so the code must already be set. Every case sets
        // both the background and the text colour, so a reused holder never keeps the previous
        // item's style. Codes 11 to 13 and unknown codes share the hunch style.
        switch (feedItem.getCtaCode())
        {
            case 11:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_hunch);
                feedsListRowHolder.txtFeedCTA.setTextColor( ContextCompat.getColor(context,R.color.continue_feed_txt));
                break;
            case 12:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_hunch);
                feedsListRowHolder.txtFeedCTA.setTextColor( ContextCompat.getColor(context,R.color.continue_feed_txt));
                break;
            case 13:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_hunch);
                feedsListRowHolder.txtFeedCTA.setTextColor( ContextCompat.getColor(context,R.color.continue_feed_txt));
                break;
            case 61:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_accept_challenge);
                feedsListRowHolder.txtFeedCTA.setTextColor(ContextCompat.getColor(context,R.color.accept_feed_txt));
                break;
            case 62:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_goodluck);
                feedsListRowHolder.txtFeedCTA.setTextColor(ContextCompat.getColor(context,R.color.goodluck_feed_txt));
                break;
            case 63:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_view_results);
                feedsListRowHolder.txtFeedCTA.setTextColor(ContextCompat.getColor(context,R.color.results_feed_txt));
                break;
            case 64:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_poke);
                feedsListRowHolder.txtFeedCTA.setTextColor(ContextCompat.getColor(context,R.color.poke_feed_txt));
                break;
            case 65:
                // The row layout's own plain look, whatever the recycled holder showed before.
                feedsListRowHolder.feedItemContainer.setBackgroundResource(0);
                // Restores the colours captured in the ViewHolder constructor, which are the
                // layout's own.
                feedsListRowHolder.txtFeedCTA.setTextColor(feedsListRowHolder.ctaColors);
                break;
            case 66:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_continue_playing);
                feedsListRowHolder.txtFeedCTA.setTextColor(ContextCompat.getColor(context,R.color.continue_feed_txt));
                break;
            default:
                feedsListRowHolder.feedItemContainer.setBackgroundResource(R.drawable.feed_hunch);
                feedsListRowHolder.txtFeedCTA.setTextColor( ContextCompat.getColor(context,R.color.continue_feed_txt));
                break;
        }

        // A null picture leaves the avatar empty rather than showing the previous item's image.
        feedsListRowHolder.imgUserAvatar.setImageDrawable(feedItem.getActorPicture());

        // An empty name hides the field. The else branch sets it visible again because a reused
        // holder may still be hidden. The name must not be null, since equals is called on it.
        if(feedItem.getActorName().equals("")){feedsListRowHolder.txtUsername.setVisibility(View.GONE);}
        else{
            feedsListRowHolder.txtUsername.setVisibility(View.VISIBLE);
            feedsListRowHolder.txtUsername.setText(feedItem.getActorName());}

        feedsListRowHolder.txtFeedText.setText(feedItem.getText());
        feedsListRowHolder.txtFeedCTA.setText(feedItem.getCtaText());
        feedsListRowHolder.txtFeedTime.setText(feedItem.getTime());

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return (null != mFeedItems ? mFeedItems.size() : 0);
    }

    // Remove the given feed and notify the list of the removal
    public void RemoveFeed(FeedItem feeditem){
        // FeedItem does not override equals, so indexOf only finds this exact object. If it is
        // absent, the position is -1, remove throws, the exception is caught and printed, and
        // nothing is notified.
        int position = this.mFeedItems.indexOf(feeditem);
        try
        {
            this.mFeedItems.remove(position);
            notifyItemRemoved(position);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the overload above, an out-of-range position throws to the caller.
     */
    public void RemoveFeed(int position){
        this.mFeedItems.remove(position);
        notifyItemRemoved(position);
    }

    public FeedItem getFeedItem(int position)
    {
        // A position of -1 maps to the first item; with an empty list, get(0) throws.
        if (position != -1){return this.mFeedItems.get(position);}
        else{return this.mFeedItems.get(0);}
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgUserAvatar;
        TextView txtUsername;
        TextView txtFeedTime;
        TextView txtFeedText;
        TextView txtFeedCTA;
        RelativeLayout feedActionBtn;
        LinearLayout feedItemContainer;
        /**
         * The call-to-action colours as inflated, captured before any bind changes them; case 65
         * uses them to restore the plain look.
         */
        ColorStateList ctaColors;

        public ViewHolder(View view) {
            super(view);

            this.imgUserAvatar = (ImageView) view.findViewById(R.id.player_img_feed);
            this.txtUsername = (TextView) view.findViewById(R.id.player_name_feed);
            this.txtFeedText = (TextView) view.findViewById(R.id.feed_message);
            this.txtFeedTime = (TextView) view.findViewById(R.id.feed_date);
            this.txtFeedCTA = (TextView) view.findViewById(R.id.feedRight_txt);
            this.feedActionBtn = (RelativeLayout) view.findViewById((R.id.feeditem_right_rly));
            this.feedItemContainer = (LinearLayout) view.findViewById(R.id.fedditem_container);
            this.ctaColors = this.txtFeedCTA.getTextColors();

        }
    }
}
