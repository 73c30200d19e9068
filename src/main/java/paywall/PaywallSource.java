package paywall;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Locale;

import core.AppPrefs;

/**
 * Which paywall opens where. Remote config numbers the paywall of each kind and of the app's open (AppPrefs'
 * go-pro variants): 0 is none, 1 the go_pro design, 2 the go_pro2 design. A number this app does not know falls back
 * to the go_pro design.
 */
public final class PaywallSource {

    public static final String VARIANT_GO_PRO = "go_pro";
    public static final String VARIANT_GO_PRO2 = "go_pro2";

    /** The paywalls that premium offers open. */
    public enum Kind {
        DEFAULT,
        REMOVE_ADS
    }

    /** The paywalls that open by themselves. */
    public enum Trigger {
        ON_OPEN
    }

    /** A configured paywall: where it was configured for, and its design. */
    public static class Entry {
        public final String placement;
        public final String variant;

        Entry(String placement, String variant) {
            this.placement = placement;
            this.variant = variant;
        }
    }

    /**
     * The default design, standing in for a variant number this app does not know, or for a paywall that was asked
     * for where none is configured.
     */
    public static class Fallback extends Entry {
        public Fallback(String placement) {
            super(placement, VARIANT_GO_PRO);
        }
    }

    private PaywallSource() {
    }

    /** The paywall of the kind; null when remote config switched it off. */
    @Nullable
    public static Entry getEntry(Context context, Kind kind) {
        final int variant = kind == Kind.REMOVE_ADS
                ? AppPrefs.getGoProVariantOnRemoveAds() : AppPrefs.getGoProVariant();
        return toEntry(kind.name().toLowerCase(Locale.US), variant);
    }

    /**
     * The paywall the trigger opens (on open: the first start's on the first launch, the regular one later); null when
     * none is configured. Nothing shows here: the caller opens the entry.
     */
    @Nullable
    public static Entry open(Activity activity, Trigger trigger) {
        final int variant = AppPrefs.isFirstLaunch()
                ? AppPrefs.getGoProVariantOnFirstStart() : AppPrefs.getGoProVariantRegular();
        return toEntry(trigger.name().toLowerCase(Locale.US), variant);
    }

    /**
     * The analytics source of a paywall opened at the placement: the placement, or without one where the paywall
     * was configured for, e.g. "on_open".
     */
    public static String buildSourceTag(String placement, Entry entry) {
        return placement == null || placement.isEmpty() ? entry.placement : placement;
    }

    private static Entry toEntry(String placement, int variant) {
        switch (variant) {
            case 0:
                return null;
            case 1:
                return new Entry(placement, VARIANT_GO_PRO);
            case 2:
                return new Entry(placement, VARIANT_GO_PRO2);
            default:
                return new Fallback(placement);
        }
    }
}
