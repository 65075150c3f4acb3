/*
 * Shows challenge rows in a RecyclerView, binding each ChallengeItem from the caller's list to a
 * row view and reporting taps through ChallengeInterface. Items with challenge_type 3 or 4 become
 * section headers whose item body is hidden. Other types get a background chosen by their type.
 * Binding also formats the challenge time relative to now and decodes category and player image
 * bytes into bitmaps, storing the player bitmaps back on the item. Selection state lives in the
 * adapter, and RemoveChallenge edits the caller's list and then notifies the view.
 */
package com.zenrerex.trivia.Challenge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.RoundImage;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.MyViewHolder> {
    private ChallengeInterface challengeInterface;
    private LayoutInflater inflater;
    /**
     * Position of the last tapped row, read from getAdapterPosition. It can be -1 when the row had
     * no position at tap time.
     */
    private int mSelectedPosition;
    /**
     * Last tapped view, kept so its selected state can be cleared when another row is tapped.
     */
    private View mSelectedView;
    /**
     * The constructor replaces this with the caller's list reference, not a copy, so removals here
     * change the caller's list too.
     */
    List<ChallengeItem> data = Collections.emptyList();
    Context contextthis;

    public ChallengeAdapter(Context context, List<ChallengeItem> data) {
        this.data = data;
        this.contextthis = context;
    }

    public void setChallengeCallbacks(ChallengeInterface challengecallbacks) {
        this.challengeInterface = challengecallbacks;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_item, null);
        final MyViewHolder holder = new MyViewHolder(view);
        // The listener is attached once per holder and reads the holder's position at tap time, so
        // it stays correct after the holder is rebound to another row.
        holder.itemContainer.setClickable(true);
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one row stays selected: the previous view is deselected before the tapped
                // one is marked.
                if (ChallengeAdapter.this.mSelectedView != null) {
                    ChallengeAdapter.this.mSelectedView.setSelected(false);
                }
                ChallengeAdapter.this.mSelectedPosition = holder.getAdapterPosition();
                v.setSelected(true);
                ChallengeAdapter.this.mSelectedView = v;
                // The callback is optional; taps still update selection when none is set.
                if (ChallengeAdapter.this.challengeInterface != null) {
                    ChallengeAdapter.this.challengeInterface.onChallengeItemSelected(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are reused, so these two are reset on every bind.
        holder.headerRly.setVisibility(View.GONE);
        holder.player2Rly.setVisibility(View.VISIBLE);
        ChallengeItem current = this.data.get(position);
        // Types 3 and 4 render as headers: the body container is hidden and the holder is marked
        // non-recyclable. The reset at the top of this method does not restore header colours,
        // image, text or the hidden container, so these changes would otherwise show on later
        // rows.
        if (current.getChallenge_type().intValue() == 3) {
            holder.topElement.setBackgroundColor(this.contextthis.getResources().getColor(R.color.challengeScreenTopBlue));
            holder.headerLly.setBackgroundColor(this.contextthis.getResources().getColor(R.color.challengeScreenTopBlue));
            holder.headerImg.setImageDrawable(this.contextthis.getResources().getDrawable(R.drawable.like));
            holder.headerTxt.setText(this.contextthis.getResources().getString(R.string.CHALLENGE_CONTINUE));
            holder.headerRly.setVisibility(View.VISIBLE);
            if (current.getP2Name() == null) {
                holder.player2Rly.setVisibility(View.INVISIBLE);
            }
            holder.itemContainer.setVisibility(View.GONE);
            holder.setIsRecyclable(false);
        } else if (current.getChallenge_type().intValue() == 4) {
            // challenge_type must be non-null here for item 0, and for every bound item, since
            // intValue is called on it.
            if (this.data.get(0).getChallenge_type().intValue() == 3) {
                holder.topElement.setVisibility(View.GONE);
                holder.setIsRecyclable(false);
            }
            holder.topElement.setBackgroundColor(this.contextthis.getResources().getColor(R.color.challengeScreenTopGreen));
            holder.headerLly.setBackgroundColor(this.contextthis.getResources().getColor(R.color.challengeScreenTopGreen));
            holder.headerImg.setImageDrawable(this.contextthis.getResources().getDrawable(R.drawable.v));
            holder.headerTxt.setText(this.contextthis.getResources().getString(R.string.CHALLENGE_ACCEPT));
            holder.headerRly.setVisibility(View.VISIBLE);
            holder.itemContainer.setVisibility(View.GONE);
            holder.setIsRecyclable(false);
        } else if (current.getChallenge_type().intValue() == 0) {
            holder.itemContainer.setBackgroundResource(R.drawable.challenge_accept_challenge);
        } else if (current.getChallenge_type().intValue() == 1 || current.getChallenge_type().intValue() == 2) {
            holder.itemContainer.setBackgroundResource(R.drawable.challenge_continue_challenge);
        }
        // A missing second player name removes the second player block from the layout.
        if (current.getP2Name() == null) {
            holder.player2Rly.setVisibility(View.GONE);
        }
        holder.p1NameTxt.setText("You");
        holder.p2NameTxt.setText(current.getP2Name());
        holder.categoryNameTxt.setText(current.getCategory_name());
        // Category bytes are decoded on every bind. With no bytes, the image view is left
        // unchanged.
        if (current.getCategoryImageBlob() != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(current.getCategoryImageBlob()));
            holder.categoryImage.setImageDrawable(new RoundImage(bitmap));
        }
        // Later checks override earlier ones. The label starts as "d MMM ", adds the year for
        // another year, becomes the weekday for the same week number, then "Yesterday", then the
        // clock time for today. A challenge from earlier today at 14:05 ends as "2:05 PM".
        if (current.getTime() != null) {
            SimpleDateFormat yearformater = new SimpleDateFormat("y", Locale.ENGLISH);
            SimpleDateFormat thisyearformatter = new SimpleDateFormat("d MMM ", Locale.ENGLISH);
            SimpleDateFormat weekformater = new SimpleDateFormat("w", Locale.ENGLISH);
            SimpleDateFormat dayofweekformater = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String thisdate = thisyearformatter.format(new Date());
            String thisweek = weekformater.format(new Date());
            String thisyear = yearformater.format(new Date());
            // Yesterday is now minus 86400000 ms (24 hours), matched only by its day-and-month
            // text.
            String yesterday = thisyearformatter.format(new Date(new Date().getTime() - 86400000));
            // time holds seconds. longValue is taken before multiplying by 1000, so 1500000000 s
            // becomes 1500000000000 ms with no int overflow.
            String challengedate = thisyearformatter.format(new Date(current.getTime().longValue() * 1000));
            String challengeweek = weekformater.format(new Date(current.getTime().longValue() * 1000));
            String yearofchallenge = yearformater.format(new Date(current.getTime().longValue() * 1000));
            holder.timeTxt.setText(challengedate);
            if (!thisyear.equals(yearofchallenge)) {
                SimpleDateFormat formatter = new SimpleDateFormat(" d MMM yyyy ", Locale.ENGLISH);
                holder.timeTxt.setText(formatter.format(new Date(current.getTime().longValue() * 1000)));
            }
            if (thisweek.equals(challengeweek)) {
                holder.timeTxt.setText(dayofweekformater.format(new Date(current.getTime().longValue() * 1000)));
            }
            if (yesterday.equals(challengedate)) {
                holder.timeTxt.setText("Yesterday");
            }
            if (thisdate.equals(challengedate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm aaa", Locale.ENGLISH);
                holder.timeTxt.setText(formatter.format(new Date(current.getTime().longValue() * 1000)));
            }
        }
        // Each decoded bitmap is also stored on the item, so it can be read from the item after
        // binding.
        if (current.getP1Blob() != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(current.getP1Blob()));
            holder.p1Img.setImageDrawable(new RoundImage(bitmap));
            current.setP1Bitmap(bitmap);
        }
        if (current.getP2Blob() != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(current.getP2Blob()));
            holder.p2Img.setImageDrawable(new RoundImage(bitmap));
            current.setP2Bitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Position -1, which getAdapterPosition gives for a row with no position, falls back to the
     * first item. Any other out-of-range value throws.
     */
    public ChallengeItem getChallengeItem(int position) {
        return position != -1 ? this.data.get(position) : this.data.get(0);
    }

    /**
     * indexOf matches with equals, which ChallengeItem does not override, so the same instance
     * must be passed. An item not in the list gives -1 and remove throws. notifyItemRemoved runs
     * after the list change, so RecyclerView sees the new size.
     */
    public void RemoveChallenge(ChallengeItem item) {
        int position = this.data.indexOf(item);
        this.data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryNameTxt;
        TextView timeTxt;
        TextView p1NameTxt;
        TextView p2NameTxt;
        ImageView p1Img;
        ImageView p2Img;
        RelativeLayout headerRly;
        LinearLayout topElement;
        LinearLayout headerLly;
        ImageView headerImg;
        TextView headerTxt;
        RelativeLayout itemContainer;
        RelativeLayout player2Rly;
        LinearLayout dividerContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.categoryImage = (ImageView) itemView.findViewById(R.id.Categoryimage_challengescr);
            this.categoryNameTxt = (TextView) itemView.findViewById(R.id.txtCategoryName);
            this.timeTxt = (TextView) itemView.findViewById(R.id.txtTime);
            this.p1NameTxt = (TextView) itemView.findViewById(R.id.Player1name_challengescr);
            this.p2NameTxt = (TextView) itemView.findViewById(R.id.Player2name_challengescr);
            this.p1Img = (ImageView) itemView.findViewById(R.id.Player1img_challengescreen);
            this.p2Img = (ImageView) itemView.findViewById(R.id.Player2img_challengescreen);
            this.headerRly = (RelativeLayout) itemView.findViewById(R.id.headerRly_challenges);
            this.topElement = (LinearLayout) itemView.findViewById(R.id.topElement_challenges);
            this.headerLly = (LinearLayout) itemView.findViewById(R.id.headerLly_challenges);
            this.headerImg = (ImageView) itemView.findViewById(R.id.imgHeader_challenges);
            this.headerTxt = (TextView) itemView.findViewById(R.id.txtHeader_challenges);
            this.itemContainer = (RelativeLayout) itemView.findViewById(R.id.itemContainer);
            this.player2Rly = (RelativeLayout) itemView.findViewById(R.id.Player2rly);
            this.dividerContainer = (LinearLayout) itemView.findViewById(R.id.dividercontainer_challenges);
        }
    }
}
