// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
// Not the real library: values come from the class-path resource /remote_config.properties.
package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        // Values load once, at the first getInstance; nothing is fetched or activated as with the
        // real class.
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties")) {
            if (in != null)
                values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // no values: every key reads as ""
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The value for key, or "" when the key is unknown. */
    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
