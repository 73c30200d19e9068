/*
 * Builds a GoProButton in a Robolectric activity, then checks its texts and how setIcon and
 * setOval move the title's margins.
 */
package com.drabevan.screen.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoProButtonTest {

    @Test
    public void inflatesItsLayoutAndMovesTheTextMarginsWithTheIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoProButton button = new GoProButton(activity);
        button.setTitleText(new SpannedString("Go pro"));
        // An empty subtitle should leave the subtitle view GONE.
        button.setSubtitleText(new SpannedString(""));

        assertEquals("Go pro", button.mTitle.getText().toString());
        assertEquals(View.GONE, button.mSubTitle.getVisibility());

        int padding = activity.getResources().getDimensionPixelSize(com.drabevan.screen.R.dimen.go_pro_button_icon_padding);
        button.setIcon(android.R.drawable.star_on);
        // With an icon set, the title gets half the icon padding on the left and two and a half
        // paddings on the right; a padding of 10 px gives margins of 5 and 25.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.mTitle.getLayoutParams();
        assertEquals(padding / 2, params.leftMargin);
        assertEquals(padding * 2 + padding / 2, params.rightMargin);

        button.setOval(true);
        // With the oval shape and an icon id of 0, the left margin becomes the oval radius.
        button.setIcon(0);
        int radius = activity.getResources().getDimensionPixelSize(com.drabevan.screen.R.dimen.go_pro_oval_button_radius);
        assertEquals(radius, ((ViewGroup.MarginLayoutParams) button.mTitle.getLayoutParams()).leftMargin);
    }
}
