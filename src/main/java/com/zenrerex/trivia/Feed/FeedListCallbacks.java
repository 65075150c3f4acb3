package com.zenrerex.trivia.Feed;

/**
 * The host implements this to receive taps on rows from FeedsAdapter.
 */
public interface FeedListCallbacks {
    /**
     * Callback for when a feed has been selected.
     */
    void onFeedAction(int position);
}
