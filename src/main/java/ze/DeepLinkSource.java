package ze;

/**
 * Where a paywall opened from outside the purchase screens was asked for.
 */
public enum DeepLinkSource {
    /** A link of the form /open_paywall/&lt;placement&gt; that opened the launcher. */
    DEEP_LINK
}
