/*
 * Stand-in for Firebase Remote Config, which no reachable registry serves and whose server can't
 * be reached. Its server is the static map below: empty unless a test sets its values through
 * setServerValues(). Defaults come from an XML resource
 * (<defaultsMap><entry><key/><value/></entry>...), a fetch takes what the server offers, and
 * activating it puts the fetched values in force.
 */
package com.google.firebase.d;

import android.content.res.XmlResourceParser;

import com.google.android.gms.f.g;
import com.google.firebase.b_2;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final Map<String, String> server = new HashMap<>();
    private static final a instance = new a();

    private f settings = new f.a().a();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static void setServerValues(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }

    public static a a() {
        return instance;
    }

    public void a(f settings) {
        this.settings = settings;
    }

    public Info c() {
        return new Info(settings);
    }

    public void a(int xmlResId) {
        try (XmlResourceParser parser = b_2.applicationContext().getResources().getXml(xmlResId)) {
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

    public g<Void> a(long cacheExpiration) {
        fetched = new HashMap<>(server);
        return new g<>(true);
    }

    public void b() {
        active = fetched;
    }

    public String a(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
