// Stand-in for Firebase Remote Config (a Google service, not rebuilt here), a small working replacement: the values
// come from a local file named by the Java system property "screen.remote.config", written in java.util.Properties
// form (key=value lines, # comments, UTF-8). No property or no such file gives an empty config, in which every key
// reads as "" as with Firebase. Each fetch reads the file again (a local file costs nothing, so the minimum fetch
// interval of the settings is kept but not applied); activating replaces the active values, and fetchAndActivate
// reports whether that changed them (the first activation always does, as Firebase's first activate does). Tasks complete at once and call their listeners on the main thread.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    /** The system property naming the config file. */
    public static final String CONFIG_FILE_PROPERTY = "screen.remote.config";

    private static FirebaseRemoteConfig instance;

    /** Null until the first activation. */
    private Map<String, String> activeValues;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Accepted; its minimum fetch interval is not applied (see the note at the top). */
    @NonNull
    public Task<Void> setConfigSettingsAsync(@NonNull FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the file and activates its values; the result is true when the active values changed. */
    @NonNull
    public Task<Boolean> fetchAndActivate() {
        final Map<String, String> fetched;
        try {
            fetched = readConfigFile();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            final boolean changed = activeValues == null || !fetched.equals(activeValues);
            activeValues = fetched;
            return Tasks.forResult(changed);
        }
    }

    /** The active value, or "" for a key the config does not hold. */
    @NonNull
    public synchronized String getString(@NonNull String key) {
        final String value = activeValues == null ? null : activeValues.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> readConfigFile() throws IOException {
        final String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return Collections.emptyMap();
        }
        final Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(path).toPath()),
                StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        final Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return values;
    }
}
