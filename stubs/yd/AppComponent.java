// Stand-in for the maker's paywall library (not served): its component, which holds the store of preloaded paywalls.
package yd;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import wd.PaywallRequest;

public final class AppComponent {

    private final Repository repository = new Repository();

    private AppComponent() {
    }

    public Repository getRepository() {
        return repository;
    }

    /** The app-wide component. */
    public static final class Holder {

        private static AppComponent component;

        private Holder() {
        }

        public static synchronized AppComponent from(Context context) {
            if (component == null) {
                component = new AppComponent();
            }
            return component;
        }
    }

    /** Preloaded paywalls by placement. */
    public static final class Repository {

        private final Map<String, PaywallRequest> loaded = new HashMap<>();

        public synchronized void put(PaywallRequest request) {
            loaded.put(request.getPlacement(), request);
        }
    }
}
