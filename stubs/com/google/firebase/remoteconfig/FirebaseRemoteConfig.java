/*
 * Stand-in for Firebase Remote Config, which no reachable registry serves and whose server can't
 * be reached. Its server is the static map below: empty unless a test sets its values through
 * setServerValues(). Defaults come from an XML resource
 * (<defaultsMap><entry><key/><value/></entry>...), a fetch takes what the server offers, and
 * activating it puts the fetched values in force.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, String> server = new HashMap<>();
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static void setServerValues(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int xmlResId) {
        try (XmlResourceParser parser = FirebaseApp.applicationContext().getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable defaults resource " + xmlResId, e);
        }
    }

    /**
     * cacheExpiration is ignored and every call copies the server map; the real fetch reuses
     * values cached within that many seconds.
     */
    public Task<Void> fetch(long cacheExpiration) {
        fetched = new HashMap<>(server);
        return new Task<>(true);
    }

    /**
     * Returns nothing and swaps in the last fetch even when it is empty; the real activateFetched
     * returns whether fetched values were activated.
     */
    public void activateFetched() {
        active = fetched;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
