/*
 * Inflates its own layout of stacked image layers, a title, a subtitle and an optional icon, and
 * exposes setters to restyle them. Icon visibility and shape both feed updateTextMargins, so
 * setIcon and setOval recompute the text margins after changing either. Tinting goes to the image
 * layers, not the view's own background, and the title color also tints the icon.
 */
package com.drabevan.screen.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevan.screen.R;

public class GoProButton extends FrameLayout {

    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.backgroundShadow)
    ImageView mBackgroundShadow;
    @BindView(R.id.foreground)
    ImageView mForeground;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.subtitle)
    TextView mSubTitle;
    @BindView(R.id.icon)
    ImageView mIcon;

    /**
     * Selects the oval or rectangle drawables and margin radius; it stays false, so the rectangle
     * radius is used, until setOval is called.
     */
    private boolean oval = false;

    public GoProButton(Context context) {
        this(context, null);
    }

    public GoProButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoProButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void updateTextMargins() {
        final int leftMargin;
        final int rightMargin;

        boolean hasIcon = (mIcon.getVisibility() == View.VISIBLE);

        // With an icon, the text sits close on the left and leaves room on the right: for a 16px
        // padding, left is 16 / 2 = 8 and right is 16 + 16 + 8 = 40. Without one, both margins
        // equal the corner radius of the current shape.
        if (hasIcon) {
            // Extra space on the right side when the icon is shown
            int leftIconPadding = getResources().getDimensionPixelSize(R.dimen.go_pro_button_icon_padding);
            int rightIconPadding = getResources().getDimensionPixelSize(R.dimen.go_pro_button_icon_padding);
            int spaceBeforeText = leftIconPadding / 2;
            leftMargin = spaceBeforeText;
            rightMargin = leftIconPadding + rightIconPadding + spaceBeforeText;
        } else {
            if (oval) {
                leftMargin = getResources().getDimensionPixelSize(R.dimen.go_pro_oval_button_radius);
            } else {
                leftMargin = getResources().getDimensionPixelSize(R.dimen.go_pro_rect_button_radius);
            }
            rightMargin = leftMargin;
        }

        MarginLayoutParams titleLayoutParams = (MarginLayoutParams) mTitle.getLayoutParams();
        titleLayoutParams.leftMargin = leftMargin;
        titleLayoutParams.rightMargin = rightMargin;
        // Setting the params back is what makes the view apply the changed margins and lay out
        // again.
        mTitle.setLayoutParams(titleLayoutParams);

        MarginLayoutParams subtitleLayoutParams = (MarginLayoutParams) mSubTitle.getLayoutParams();
        subtitleLayoutParams.leftMargin = leftMargin;
        subtitleLayoutParams.rightMargin = rightMargin;
        mSubTitle.setLayoutParams(subtitleLayoutParams);
    }

    private void inflateLayout() {
        // The layout is inflated without attaching and then added as a single child; binding must
        // follow so the fields point into that child before any setter runs.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.go_pro_button, this, false);
        addView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        ImageViewCompat.setImageTintList(mBackground, tint);
        ImageViewCompat.setImageTintList(mForeground, tint);
    }

    public void setIcon(int resId) {
        // Zero means no icon: hiding it with GONE makes updateTextMargins switch to the symmetric
        // radius margins.
        if (resId == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setImageResource(resId);
            mIcon.setVisibility(View.VISIBLE);
        }
        updateTextMargins();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        mBackground.setImageResource(oval ? R.drawable.go_pro_oval_button_background : R.drawable.go_pro_rect_button_background);
        mBackgroundShadow.setImageResource(oval ? R.drawable.go_pro_oval_button_shadow : R.drawable.go_pro_rect_button_shadow);
        mForeground.setImageResource(oval ? R.drawable.go_pro_oval_button_selectable_background : R.drawable.go_pro_rect_button_selectable_background);
        // Needed even when the icon is unchanged, because the no-icon margins come from the
        // shape's radius.
        updateTextMargins();
    }

    public void setSubtitleText(Spanned subtitle) {
        // Null or empty text hides the subtitle instead of leaving a blank line; the old text
        // stays set but is not shown.
        if (!TextUtils.isEmpty(subtitle)) {
            mSubTitle.setText(subtitle);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
    }

    public void setSubtitleTextColor(int color) {
        mSubTitle.setTextColor(color);
    }

    public void setTitleText(Spanned title) {
        mTitle.setText(title);
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
        // The icon gets the same color as a single-color list, so it matches the title in every
        // state.
        ImageViewCompat.setImageTintList(mIcon, ColorStateList.valueOf(color));
    }
}
