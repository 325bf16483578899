package comparators;

import java.text.Collator;
import java.util.Comparator;

import localization.LocaleEntry;

/** Orders the language entries by name, with the rules of the current language. The argument
 *  names the field, as in the LocaleEntry constructor: only 2, the title, is used */
public final class LocaleNameComparator implements Comparator<LocaleEntry> {
    public final int field;

    public LocaleNameComparator(int field) {
        this.field = field;
    }

    @Override
    public int compare(LocaleEntry first, LocaleEntry second) {
        // The Collator is fetched on each comparison, so the order follows the default locale in
        // force when the list is sorted.
        return Collator.getInstance().compare(first.title, second.title);
    }
}
