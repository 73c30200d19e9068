// Stand-in for the maker's ad layer (the ad service, not rebuilt here): the plain test ad that every source serves,
// labelled as a test ad, with a solid main image.
package adcore;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class TestAd {

    public static final String HEADLINE = "Test ad";
    public static final String BODY = "This is a test ad shown in place of a real one.";
    public static final String CALL_TO_ACTION = "Open";

    /** The usual 1.91:1 landscape shape of a native ad image. */
    private static final int IMAGE_WIDTH = 382;
    private static final int IMAGE_HEIGHT = 200;
    private static final int IMAGE_COLOR = Color.rgb(0x90, 0xA4, 0xAE);

    private TestAd() {
    }

    public static Drawable createMainImage(Resources resources) {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(IMAGE_COLOR);
        return new BitmapDrawable(resources, bitmap);
    }
}
