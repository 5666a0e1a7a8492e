package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for Firebase Remote Config: it serves the keys and values of the properties file that
 * the system property "remoteconfig.file" names, and nothing without one.
 */
public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private Properties values = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the file again and makes its values the active ones. Returns false when no file is
     * named or it can't be read, and the values are then empty.
     */
    public boolean fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty(FILE_PROPERTY);
        boolean done = false;
        if (file != null) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                fetched.load(reader);
                done = true;
            } catch (IOException e) {
                fetched.clear();
            }
        }
        values = fetched;
        return done;
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new java.util.TreeSet<>();
        for (String key : values.stringPropertyNames()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.getProperty(key, "false").trim());
    }
}
