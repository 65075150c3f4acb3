/*
 * Launches the app and polls until the drawer shows a user name and the feed has at least one row.
 * It then prints the drawer name and, for each laid-out feed row, its name, message, right-hand
 * label and date.
 */
package com.zenrerex.trivia;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenrerex.trivia.MainActivity.MainActivity;

import org.junit.Test;

/** Start example: launches the app against the server stand-in and prints what the main screen shows. */
public class RunApp extends AppRun {

    @Test
    public void run() {
        MainActivity main = launch();
        TextView name = (TextView) main.findViewById(R.id.drawer_user_name);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.feedList);
        waitFor(() -> {
            // Letting 100 ms pass on each poll gives queued work the chance to fill the views
            // between checks.
            pass(100);
            return name.length() > 0 && feed.getChildCount() > 0;
        });
        System.out.println("Drawer: " + name.getText());
        for (int i = 0; i < feed.getChildCount(); i++) {
            StringBuilder line = new StringBuilder("Feed:");
            for (int id : new int[]{R.id.player_name_feed, R.id.feed_message, R.id.feedRight_txt, R.id.feed_date}) {
                TextView t = (TextView) feed.getChildAt(i).findViewById(id);
                // Empty fields are left out, so each line lists only what the row shows.
                if (t.length() > 0) line.append(" | ").append(t.getText());
            }
            System.out.println(line);
        }
    }
}
