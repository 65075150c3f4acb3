/*
 * Callback that takes a ScrollViewExt with its new and old x and y positions.
 */
package com.zenrerex.trivia.Utils;

public interface ScrollViewListener {
	
	void onScrollChanged(ScrollViewExt scrollView, 
            int x, int y, int oldx, int oldy);

}
