/*
 * wrap changes a copy of the base configuration, sets the locale on that copy and returns a
 * wrapper over the resulting configuration context, leaving the base context's own configuration
 * as it was.
 */
package localization;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

// Gives a context whose resources use the chosen locale.
public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base, Locale locale) {
        try {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(locale);
            return new LocaleContextWrapper(base.createConfigurationContext(configuration));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets the base context, whose resources keep the previous
            // locale.
            return base;
        }
    }
}
