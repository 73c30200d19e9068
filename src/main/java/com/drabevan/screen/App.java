package com.drabevan.screen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prometheusinteractive.billing.paywall.model.PaywallSetup;

import net.time4j.base.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.Set;

import com.drabevan.screen.activities.IapBaseActivity;

import billing.PaywallContract;
import core.AppPrefs;
import logging.Logger;
import paywall.PaywallSetupFactory;
import paywall.PaywallSource;
import ze.DeepLinkSource;

/**
 * The application: holds the singletons that the screens reach statically.
 */
public class App extends Application {

    private static App instance;
    private static Controller controller;
    private static PaywallLauncher paywallLauncher;

    @Override
    public void onCreate() {
        super.onCreate();
        // time4j (the paywall's period texts) finds its resources through the class loader: its own way needs a jar
        // location, which the app's classes don't have.
        System.setProperty(ResourceLoader.EXTERNAL_RESOURCE_LOADER, TimeResourceLoader.class.getName());
        instance = this;
        controller = new Controller();
        paywallLauncher = new PaywallLauncher();
    }

    public static App getInstance() {
        return instance;
    }

    public static Controller getController() {
        return controller;
    }

    public static PaywallLauncher getPaywallLauncher() {
        return paywallLauncher;
    }

    /**
     * Loads time4j's resources and services through the class loader of the class that asks for them.
     */
    public static class TimeResourceLoader extends ResourceLoader {

        @Override
        public URI locate(String moduleName, Class<?> moduleRef, String path) {
            try {
                final URL url = moduleRef.getClassLoader().getResource(path);
                return url != null ? url.toURI() : null;
            } catch (URISyntaxException e) {
                return null;
            }
        }

        @Override
        public InputStream load(URI uri, boolean noCache) {
            if (uri == null) {
                return null;
            }
            try {
                final URLConnection connection = uri.toURL().openConnection();
                connection.setUseCaches(!noCache);
                return connection.getInputStream();
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public <S> Iterable<S> services(Class<S> serviceInterface) {
            return ServiceLoader.load(serviceInterface, serviceInterface.getClassLoader());
        }
    }

    /**
     * Analytics, crash reporting and the pro-user property. Events go to the local log; a placement is an event name
     * at which the paywall of the screen that loaded the placements opens.
     */
    public static class Controller {

        private final Set<String> placements = new HashSet<>();
        private Runnable onPlacementReached;

        public void logEvent(String name) {
            Logger.info("Event: %s", name);
            if (onPlacementReached != null && placements.contains(name)) {
                try {
                    onPlacementReached.run();
                } catch (Exception e) {
                    // The screen that loaded the placements may be gone by now.
                    logException(e);
                }
            }
        }

        public void logException(Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        public void setProUser(boolean pro) {
            Logger.info("Pro user: %b", pro);
            FirebaseCrashlytics.getInstance().setCustomKey("pro_user", pro);
        }

        /** Replaces the placements; reaching one of them runs the callback. */
        public void loadPlacements(String[] names, Runnable onPlacementReached) {
            placements.clear();
            placements.addAll(Arrays.asList(names));
            this.onPlacementReached = onPlacementReached;
        }
    }

    /**
     * Opens the paywall outside the purchase screens: from a deep link, and as the premium offer of other screens.
     * Where a paywall kind is switched off, an explicit request still gets the default design.
     */
    public static class PaywallLauncher {

        private int launches;

        /**
         * Opens the default paywall in a new task, tagged with the link's placement; no result comes back, so
         * the paywall applies an earned reward itself.
         */
        public void open(DeepLinkSource source, String placement) {
            final Context context = getInstance();
            final String tag = source.name().toLowerCase(Locale.US) + "_" + placement;
            final Intent intent = new PaywallContract().createIntent(context, createSetup(context, tag,
                    PaywallSource.Kind.DEFAULT));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Opens the paywall over the activity, the remove-ads one for a "remove_ads" source, and applies its result
         * as the purchase screens do.
         */
        public void open(Activity activity, String source) {
            final PaywallSource.Kind kind = source != null && source.endsWith("remove_ads")
                    ? PaywallSource.Kind.REMOVE_ADS : PaywallSource.Kind.DEFAULT;
            final PaywallSetup setup = createSetup(activity, source, kind);
            final ActivityResultLauncher<PaywallSetup>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "paywall_launcher_" + (++launches), new PaywallContract(), result -> {
                        launcher[0].unregister();
                        IapBaseActivity.applyPaywallResult(result);
                    });
            launcher[0].launch(setup);
        }

        private static PaywallSetup createSetup(Context context, String placement, PaywallSource.Kind kind) {
            PaywallSource.Entry entry = PaywallSource.getEntry(context, kind);
            if (entry == null) {
                entry = new PaywallSource.Fallback(kind.name().toLowerCase(Locale.US));
            }
            return PaywallSetupFactory.create(context, AppPrefs.getProductId(),
                    PaywallSource.buildSourceTag(placement, entry), entry.variant,
                    !(entry instanceof PaywallSource.Fallback));
        }
    }
}
