package com.zenrerex.trivia;

import android.widget.TextView;

import com.zenrerex.trivia.MainActivity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LaunchTest extends AppRun {

    @Test
    public void firstLaunchOpensTheMainScreen() {
        MainActivity main = launch();
        pass(3000);
        assertNotNull(main.findViewById(R.id.container));
    }
}
