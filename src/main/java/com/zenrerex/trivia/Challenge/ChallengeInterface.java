/*
 * Callback the adapter calls with a tapped row's adapter position.
 */
package com.zenrerex.trivia.Challenge;

public interface ChallengeInterface {
    void onChallengeItemSelected(int position);
}
