package app.ui.fragments;

/**
 * The host of the intro pages: each page's button moves the pager on.
 */
public interface NextPageListener {
    void showNextPage();
}
