package localization;

import java.util.Locale;

/** An entry of the language list: the locale (null for the default entry), its tag and its title */
public final class LocaleEntry {
    public final Locale locale;
    public final String tag;
    public final String title;

    /**
     * The fields are final, so an entry never changes after it is built.
     */
    public LocaleEntry(Locale locale, String tag, String title) {
        this.locale = locale;
        this.tag = tag;
        this.title = title;
    }
}
