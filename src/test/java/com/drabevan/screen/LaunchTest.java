/*
 * A check of the first start from the launcher, using Launch.run for three screens. The splash
 * leads to MainActivity, which shows its empty state with the loading indicator gone, and the
 * intro starts over it. A PNG of the second screen is also written.
 */
package com.drabevan.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drabevan.screen.activities.IntroActivity;
import com.drabevan.screen.activities.MainActivity;
import com.drabevan.screen.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void firstStartGoesFromTheSplashToTheRecordingsListWithTheIntroOverIt() throws Exception {
        // Run stops after three screens, so the intro is the last activity built.
        List<Activity> reached = Launch.run(3);

        assertEquals(SplashActivity.class, reached.get(0).getClass());
        assertEquals(MainActivity.class, reached.get(1).getClass());
        assertEquals(View.VISIBLE, reached.get(1).findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, reached.get(1).findViewById(R.id.loadingIndicator).getVisibility());
        assertEquals(IntroActivity.class, reached.get(2).getClass());
        // Launch.run names each file by its screen number and the activity's simple name.
        assertTrue(new File("target/screens/2-MainActivity.png").length() > 0);
    }
}
