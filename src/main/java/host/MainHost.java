package host;

/**
 * The activity that hosts the main screen's pages (app.ui.fragments.BaseFragment).
 */
public interface MainHost {
}
