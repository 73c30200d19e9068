/*
 * Fills a single-button paywall layout from remote config. Each text is read from a config key,
 * passed through fillPlaceholders for prices, periods and legal links, and rendered as HTML;
 * colours, the header image and the background also come from config. The base activity supplies
 * the placeholder values and calls refreshUi after config, products and ad data load, so the same
 * views are rewritten with more complete values each time. The screen key go_pro2 prefixes this
 * screen's analytics events.
 */
package com.drabevan.screen.activities;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drabevan.screen.R;
import com.drabevan.screen.views.GoProButton;

import utils.RemoteConfigValues;

public class GoPro2Activity extends BaseGoProActivity {

    /**
     * Hides the base class field of the same name. Both are filled by the view bindings, and the
     * base field is the one that showContent makes visible.
     */
    @BindView(R.id.contentElements)
    View mContentElements;
    @BindView(R.id.closeButton)
    ImageView mCloseButton;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubtitle;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.goProButton)
    GoProButton mGoProButton;
    @BindView(R.id.belowButtonText)
    TextView mBelowButtonText;
    @BindView(R.id.legalText)
    TextView mLegalText;

    @Override
    protected String getScreenKey() {
        return "go_pro2";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_go_pro2;
    }

    /**
     * Runs after each load step, so it sets every view anew each time instead of relying on
     * earlier state.
     */
    @Override
    protected void refreshUi() {
        FirebaseRemoteConfig config = getRemoteConfig();

        // Without config there is nothing to render; initRewardAd(null) marks ad data ready, so
        // showing the content does not wait on an ad.
        if (config == null) {
            initRewardAd(null);
            return;
        }

        @ColorInt
        int closeButtonColor = RemoteConfigValues.getColor(this, config, "go_pro2_back_button_color", R.color.go_pro_back);
        // ImageViewCompat applies the tint through the support library rather than calling the
        // platform method directly.
        ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(closeButtonColor));

        // TITLE
        String titleStr = RemoteConfigValues.getString(this, config, "go_pro2_title_text", R.string.go_pro2_title);
        mTitle.setText(Html.fromHtml(fillPlaceholders(titleStr)));
        @ColorInt
        int color = RemoteConfigValues.getColor(this, config, "go_pro2_title_text_color", R.color.go_pro_title);
        mTitle.setTextColor(color);

        // SUBTITLE
        String subtitleStr = RemoteConfigValues.getString(this, config, "go_pro2_subtitle_text", R.string.go_pro2_subtitle);
        mSubtitle.setText(Html.fromHtml(fillPlaceholders(subtitleStr)));
        color = RemoteConfigValues.getColor(this, config, "go_pro2_subtitle_text_color", R.color.go_pro_subtitle);
        mSubtitle.setTextColor(color);

        // BUTTON
        color = RemoteConfigValues.getColor(this, config, "go_pro2_button_color", R.color.go_pro_button);
        mGoProButton.setBackgroundTintList(ColorStateList.valueOf(color));
        // The status bar takes the button colour, replacing the white set in the base onCreate.
        getWindow().setStatusBarColor(color);

        String buttonTitleStr = RemoteConfigValues.getString(this, config, "go_pro2_button_title_text", R.string.go_pro2_button_single_title);
        mGoProButton.setTitleText(Html.fromHtml(fillPlaceholders(buttonTitleStr)));

        color = RemoteConfigValues.getColor(this, config, "go_pro2_button_title_text_color", R.color.go_pro_button_title);
        mGoProButton.setTitleTextColor(color);

        // Unlike the other texts, this read passes no string resource default.
        String buttonSubTitleStr = RemoteConfigValues.getString(this, config, "go_pro2_button_subtitle_text");
        mGoProButton.setSubtitleText(Html.fromHtml(fillPlaceholders(buttonSubTitleStr)));

        color = RemoteConfigValues.getColor(this, config, "go_pro2_button_subtitle_text_color", R.color.go_pro_button_subtitle);
        mGoProButton.setSubtitleTextColor(color);

        // BELOW BUTTON TEXT
        String belowButtonTextStr = RemoteConfigValues.getString(this, config, "go_pro2_below_button_text", R.string.go_pro2_below_button_text);
        mBelowButtonText.setText(Html.fromHtml(fillPlaceholders(belowButtonTextStr)));

        color = RemoteConfigValues.getColor(this, config, "go_pro2_below_button_text_color", R.color.go_pro_below_button_text);
        mBelowButtonText.setTextColor(color);
        mBelowButtonText.setVisibility(View.VISIBLE);

        // LEGAL TEXT
        String legalTextStr = RemoteConfigValues.getString(this, config, "go_pro2_legal_text", R.string.go_pro2_legal_text);
        mLegalText.setText(Html.fromHtml(fillPlaceholders(legalTextStr)));

        color = RemoteConfigValues.getColor(this, config, "go_pro2_legal_text_color", R.color.go_pro_legal);
        mLegalText.setTextColor(color);
        mLegalText.setLinkTextColor(color);
        // LinkMovementMethod makes the anchors from %terms_of_service% and %privacy_policy%
        // tappable, in the link colour set just above.
        mLegalText.setMovementMethod(LinkMovementMethod.getInstance());

        // IMAGE
        String imageUrl = RemoteConfigValues.getValue(config, "go_pro2_image_url");

        // An empty or missing config value falls back to the bundled drawable.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Glide loads the remote image into the view asynchronously.
            Glide.with(this).load(imageUrl).into(mImage);
        } else {
            mImage.setImageResource(R.drawable.go_pro2_image);
        }

        // BACKGROUND
        color = RemoteConfigValues.getColor(this, config, "go_pro2_background_color", R.color.go_pro_background);
        mContentElements.setBackgroundColor(color);
    }
}
