/*
 * Sets up the Go Pro screen by filling in the hooks that BaseGoProActivity asks for and by styling
 * the bound views from Firebase Remote Config in refreshUi. refreshUi first picks an ad mode and
 * passes it to initRewardAd. The boolean that initRewardAd returns then decides the rest of the
 * screen: which of the two GoProButtons is visible, which button color goes to the status bar,
 * whether the below-button text shows, and which legal text keys are read. Each remote string goes
 * through fillPlaceholders and then Html.fromHtml, so remote values may carry HTML markup. The
 * view fields are assigned by GoProActivity_ViewBinding.
 */
package com.drabevan.screen.activities;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drabevan.screen.R;
import com.drabevan.screen.views.GoProButton;

import ads.AdUnits;
import utils.RemoteConfigValues;

public class GoProActivity extends BaseGoProActivity {
    /**
     * These fields are set in the GoProActivity_ViewBinding constructor, which looks up each id as
     * a required view.
     */
    @BindView(R.id.contentElements) View mContentElements;
    @BindView(R.id.closeButton) ImageView mCloseButton;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.subtitle) TextView mSubtitle;
    @BindView(R.id.image) ImageView mImage;
    /**
     * Both buttons share the same custom view type but are styled from separate key groups, and
     * refreshUi leaves only one of them visible.
     */
    @BindView(R.id.goProButton) GoProButton mGoProButton;
    @BindView(R.id.watchAdButton) GoProButton mWatchAdButton;
    @BindView(R.id.belowButtonText) TextView mBelowButtonText;
    @BindView(R.id.legalText) TextView mLegalText;

    @Override
    protected int getLayoutResId() {
        // The activity_go_pro layout must contain every id bound above, or binding fails.
        return R.layout.activity_go_pro;
    }

    @Override
    protected String getScreenKey() {
        return "go_pro";
    }

    @Override
    protected String getRewardConfigKey() {
        // This returns the name of a remote config key, not its value.
        return "go_pro_rewarded_period_length";
    }

    @Override
    protected void refreshUi() {
        FirebaseRemoteConfig remoteConfig = getRemoteConfig();
        // Without a config instance the ad is still set up with a null mode, but the views are
        // left as the layout defines them.
        if (remoteConfig == null) {
            initRewardAd(null);
            return;
        }
        // The rewarded ad is offered only in "RewardedAd" mode and outside an active rewarded period.
        final String mode = "RewardedAd".equalsIgnoreCase(RemoteConfigValues.getValue(remoteConfig, "go_pro_button_mode"))
                && !isRewardedPeriodActive() ? AdUnits.REWARDED : null;
        // Only the returned flag decides the layout below, not the mode. For example, a
        // go_pro_button_mode of "rewardedad" matches case-insensitively and yields
        // AdUnits.REWARDED, yet showAd can still come back false.
        final boolean showAd = initRewardAd(mode);

        if (showAd) {
            mGoProButton.setVisibility(View.GONE);
            mWatchAdButton.setVisibility(View.VISIBLE);
        } else {
            mGoProButton.setVisibility(View.VISIBLE);
            mWatchAdButton.setVisibility(View.GONE);
        }

        // Each color and string is read as a remote key paired with a local resource id.
        final int closeButtonColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_back_button_color", R.color.go_pro_back);
        ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(closeButtonColor));

        final String titleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_title_text", R.string.go_pro_title);
        // Placeholders are filled before HTML parsing, so substituted text is parsed as markup
        // too.
        mTitle.setText(Html.fromHtml(fillPlaceholders(titleText)));
        final int titleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_title_text_color", R.color.go_pro_title);
        mTitle.setTextColor(titleTextColor);

        final String subtitleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_subtitle_text", R.string.go_pro_subtitle);
        mSubtitle.setText(Html.fromHtml(fillPlaceholders(subtitleText)));
        final int subtitleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_subtitle_text_color", R.color.go_pro_subtitle);
        mSubtitle.setTextColor(subtitleTextColor);

        if (showAd) {
            mGoProButton.setVisibility(View.GONE);
            mWatchAdButton.setVisibility(View.VISIBLE);
        } else {
            mGoProButton.setVisibility(View.VISIBLE);
            mWatchAdButton.setVisibility(View.GONE);
        }

        final int goProButtonColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_button_color", R.color.go_pro_button);
        mGoProButton.setBackgroundTintList(ColorStateList.valueOf(goProButtonColor));
        // The status bar takes the color of whichever button is visible: this purchase color here,
        // or the ad button color below.
        if (!showAd) {
            getWindow().setStatusBarColor(goProButtonColor);
        }

        final String goProButtonTitleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_button_title_text", R.string.go_pro_button_single_title);
        mGoProButton.setTitleText(Html.fromHtml(fillPlaceholders(goProButtonTitleText)));
        final int goProButtonTitleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_button_title_text_color", R.color.go_pro_button_title);
        mGoProButton.setTitleTextColor(goProButtonTitleTextColor);

        // Unlike the other text reads, this one passes no local resource id.
        final String goProButtonSubtitleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_button_subtitle_text");
        mGoProButton.setSubtitleText(Html.fromHtml(fillPlaceholders(goProButtonSubtitleText)));
        final int goProButtonSubtitleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_button_subtitle_text_color", R.color.go_pro_button_subtitle);
        mGoProButton.setSubtitleTextColor(goProButtonSubtitleTextColor);

        final int watchAdButtonColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_ad_button_color", R.color.go_pro_ad_button);
        mWatchAdButton.setBackgroundTintList(ColorStateList.valueOf(watchAdButtonColor));
        if (showAd) {
            getWindow().setStatusBarColor(watchAdButtonColor);
        }
        // The icon and oval shape are set on every refresh, whatever the remote values are.
        mWatchAdButton.setIcon(R.drawable.ic_watch_ad);
        mWatchAdButton.setOval(true);

        final String watchAdButtonTitleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_ad_button_title_text", R.string.go_pro_ad_button_title);
        mWatchAdButton.setTitleText(Html.fromHtml(fillPlaceholders(watchAdButtonTitleText)));
        final int watchAdButtonTitleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_ad_button_title_text_color", R.color.go_pro_ad_button_title);
        mWatchAdButton.setTitleTextColor(watchAdButtonTitleTextColor);

        final String watchAdButtonSubtitleText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_ad_button_subtitle_text", R.string.go_pro_ad_button_subtitle);
        mWatchAdButton.setSubtitleText(Html.fromHtml(fillPlaceholders(watchAdButtonSubtitleText)));
        final int watchAdButtonSubtitleTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_ad_button_subtitle_text_color", R.color.go_pro_ad_button_subtitle);
        mWatchAdButton.setSubtitleTextColor(watchAdButtonSubtitleTextColor);

        // The below-button text only exists in purchase mode and is hidden while the watch-ad
        // button shows.
        if (!showAd) {
            final String belowButtonText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_below_button_text", R.string.go_pro_below_button_text);
            mBelowButtonText.setText(Html.fromHtml(fillPlaceholders(belowButtonText)));
            final int belowButtonTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_below_button_text_color", R.color.go_pro_below_button_text);
            mBelowButtonText.setTextColor(belowButtonTextColor);
            mBelowButtonText.setVisibility(View.VISIBLE);
        } else {
            mBelowButtonText.setVisibility(View.GONE);
        }

        final String legalText;
        final int legalTextColor;
        // The legal text switches between the go_pro_legal_* and go_pro_ad_legal_* key pairs
        // depending on the mode.
        if (!showAd) {
            legalText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_legal_text", R.string.go_pro_legal_text);
            legalTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_legal_text_color", R.color.go_pro_legal);
        } else {
            legalText = RemoteConfigValues.getString(this, remoteConfig, "go_pro_ad_legal_text", R.string.go_pro_ad_legal_text);
            legalTextColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_ad_legal_text_color", R.color.go_pro_ad_legal);
        }
        mLegalText.setText(Html.fromHtml(fillPlaceholders(legalText)));
        mLegalText.setTextColor(legalTextColor);
        // Links use the same color as the body text, and LinkMovementMethod makes anchors from the
        // parsed HTML respond to taps.
        mLegalText.setLinkTextColor(legalTextColor);
        mLegalText.setMovementMethod(LinkMovementMethod.getInstance());

        final String imageUrl = RemoteConfigValues.getValue(remoteConfig, "go_pro_image_url");
        // TextUtils.isEmpty covers both null and "", and either case uses the bundled drawable
        // instead of a Glide load.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into(mImage);
        } else {
            mImage.setImageResource(R.drawable.go_pro_image);
        }

        final int contentElementsColor = RemoteConfigValues.getColor(this, remoteConfig, "go_pro_background_color", R.color.go_pro_background);
        mContentElements.setBackgroundColor(contentElementsColor);
    }
}
