package localization;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/** The languages of the app, read from its locales_config, and the lists last built from them */
public final class LocaleConfigUtils {

    /** Keys (String.valueOf(locale)), titles and language tags of the language list */
    public static CharSequence[] entryKeys;
    /**
     * Static and null until set, so they outlive any single screen; each build of the list
     * replaces them.
     */
    public static CharSequence[] entries;
    public static CharSequence[] entryValues;

    private LocaleConfigUtils() {
        throw new RuntimeException("Utility Class");
    }

    /** The language tags of the locale-config file, in file order */
    public static ArrayList<String> readLocales(XmlResourceParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        ArrayList<String> tags = new ArrayList<>();
        // Walks the whole document, so a locale element counts wherever it is nested.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "locale".equals(parser.getName())) {
                // Reads android:name from the Android resource namespace.
                String tag = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                // Missing or empty names are skipped; duplicates are kept.
                if (tag != null && !tag.isEmpty())
                    tags.add(tag);
            }
        }
        // The parser is closed here, so the caller can't read from it again.
        parser.close();
        return tags;
    }

    /** The name of locale in the language of displayLocale */
    public static String getDisplayName(Locale locale, Locale displayLocale) {
        // For example, Italian shown in English gives "Italian".
        return locale.getDisplayName(displayLocale);
    }
}
