package `in`.ralmevex.reporter

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import runner.AppRunner

@RunWith(AppRunner::class)
class ProfileTest {
    // Earlier tests' logins are forgotten, so this login gives no last login (see openProfile).
    @get:Rule(order = 0) val firstLogin = object : ExternalResource() {
        override fun before() = synchronized(AppRunner.site) {
            val users = AppRunner.site.javaClass.getDeclaredField("users").apply { isAccessible = true }.get(AppRunner.site) as Map<*, *>
            users.values.forEach { u -> u!!.javaClass.getDeclaredField("lastLogin").apply { isAccessible = true }.set(u, null) }
        }
    }
    @get:Rule(order = 1) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()
    private val session get() = setup.app.graph.session

    /** The stub's answer to GET me with [token]. */
    private fun status(token: String) = (URL("${BuildConfig.API_BASE_URL}me").openConnection() as HttpURLConnection)
        .run { setRequestProperty("Authorization", "Bearer $token"); responseCode }

    private fun openProfile() {
        rule.await("Write a story")
        rule.click("Profile")
        // The login gave no last login; it comes with the profile's refresh, which is then done.
        rule.await("Last login")
    }

    /** Taps [label] on the profile and confirms in the dialog; the app then shows its logged-out hub. */
    private fun logOut(label: String) {
        openProfile()
        rule.click(label)
        rule.await("Cancel")
        rule.click("Log out")
        rule.await("You are not logged in")
    }

    // Robolectric re-applies its device configuration to the Application's resources after
    // ReporterApp wrapped them in Hindi (the default language), and the activity's Hindi context
    // then shares those resources; a Hindi device keeps them Hindi, as a phone would.
    @Config(qualifiers = "hi")
    @Test fun hindiRecreatesTheActivityInHindi() {
        openProfile()
        val before = rule.activity
        rule.click("हिन्दी")
        rule.await("लॉग आउट")
        rule.onNodeWithText("प्रोफ़ाइल").assertExists()
        rule.onNodeWithText("Log out").assertDoesNotExist()
        assertNotSame(before, rule.activity)
    }

    @Test fun logoutRevokesTheTokenAndTheHubOffersLogIn() {
        val token = session.token!!
        logOut("Log out")
        assertEquals(401, status(token))
        assertFalse(session.loggedIn)
        rule.click("Log in")
        rule.await("Welcome")
    }

    @Test fun logoutOfAllDevicesRevokesEveryToken() {
        val first = session.token!!
        runBlocking { setup.app.graph.repo.login("reporter@example.com", "secret") }
        val second = session.token!!
        assertEquals(200, status(first))
        logOut("Log out of all devices")
        assertEquals(listOf(401, 401), listOf(status(first), status(second)))
        assertFalse(session.loggedIn)
    }
}
