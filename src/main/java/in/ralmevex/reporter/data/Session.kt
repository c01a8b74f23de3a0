/*
 * Keeps the login token and the current user in encrypted shared preferences and exposes the user
 * as a StateFlow. save writes both values at login, update replaces only the user, and clear wipes
 * the file. Each of these also sets the in-memory flow, so observers see the change without
 * re-reading the preferences. expire clears only while a token exists and then emits on expired,
 * so a second call in a row does nothing.
 */
package `in`.ralmevex.reporter.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Session(private val context: Context) {
    // If the encrypted prefs can't be opened, the file is deleted and
    // opened again with a fresh key; the user is logged out.
    private val prefs: SharedPreferences = open()

    private fun openCreate(): SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "session",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    private fun open(): SharedPreferences = try {
        openCreate()
    } catch (_: Exception) {
        context.deleteSharedPreferences("session")
        openCreate()
    }

    val token: String? get() = prefs.getString(TOKEN, null)

    private val _user = MutableStateFlow(
        prefs.getString(USER, null)?.let {
            // A stored user that fails to decode starts out as null instead of throwing, even
            // though the token may still be present.
            runCatching { Net.json.decodeFromString(User.serializer(), it) }.getOrNull()
        },
    )
    val user: StateFlow<User?> = _user

    /** Signals a forced logout. */
    val expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Logged-in state depends only on the token, not on whether a user was decoded.
     */
    val loggedIn get() = token != null

    fun save(token: String, user: User) {
        prefs.edit()
            .putString(TOKEN, token)
            .putString(USER, Net.json.encodeToString(User.serializer(), user))
            .apply()
        _user.value = user
    }

    fun update(user: User) {
        prefs.edit().putString(USER, Net.json.encodeToString(User.serializer(), user)).apply()
        _user.value = user
    }

    fun clear() {
        // apply updates the in-memory preferences at once and writes to disk later, so loggedIn
        // turns false right away.
        prefs.edit().clear().apply()
        _user.value = null
    }

    /** Logs out and signals only while still logged in. */
    fun expire() {
        if (loggedIn) {
            clear()
            // tryEmit never suspends, and the one-slot buffer holds the signal for a collector
            // that is slow to take it.
            expired.tryEmit(Unit)
        }
    }

    companion object {
        private const val TOKEN = "token"
        private const val USER = "user"
    }
}
