/*
 * Stores a language code in its own SharedPreferences file and turns it into a context whose
 * configuration and the JVM default locale use that code; MainActivity and ReporterApp call wrap
 * from attachBaseContext.
 */
package `in`.ralmevex.reporter

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Language switcher.
 *
 * Persists the chosen language in its own pref and applies the locale by wrapping the base
 * context in [android.app.Activity.attachBaseContext].
 */
object Language {

    private const val PREFS = "language"
    private const val KEY = "code"

    /**
     * Falls back to "hi" when nothing has been saved.
     */
    fun current(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, "hi") ?: "hi"

    fun save(context: Context, code: String) {
        // A saved code is only used the next time wrap runs.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, code).apply()
    }

    /** Return a context whose resources are in the currently-chosen locale. */
    fun wrap(base: Context): Context {
        val locale = Locale(current(base))
        // Graph's Accept-Language header reads this default, so requests follow the chosen
        // language.
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }
}
