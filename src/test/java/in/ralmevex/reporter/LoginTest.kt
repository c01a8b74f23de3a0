package `in`.ralmevex.reporter

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.ExperimentalTestApi
import host.press
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import runner.AppRunner

fun AndroidComposeTestRule<*, *>.await(text: String) =
    waitUntil(20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The last clickable match of a text or icon description, so a dialog's button wins over the screen's. */
fun AndroidComposeTestRule<*, *>.click(text: String) =
    onAllNodes((hasText(text) or hasContentDescription(text)) and hasClickAction()).let {
        it[it.fetchSemanticsNodes().size - 1].press(SemanticsActions.OnClick)
    }

fun AndroidComposeTestRule<*, *>.type(label: String, value: String) =
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

@RunWith(AppRunner::class)
class LoginTest {
    @get:Rule(order = 0) val setup = AppSetup()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun logIn(email: String, password: String = "secret") {
        rule.type("Email", email)
        rule.type("Password", password)
        rule.click("Log in")
    }

    @Test fun twoFactorBackThenVerifyOpensHome() {
        logIn("editor@example.com")
        rule.await("Two-step verification")
        rule.click("Back")
        rule.await("Welcome")
        logIn("editor@example.com")
        rule.await("Two-step verification")
        rule.type("Code", "111111")
        rule.click("Verify")
        rule.await("The code is invalid.")
        rule.type("Code", "246810")
        rule.click("Verify")
        rule.await("Write a story")
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        logIn("reporter@example.com", "wrong")
        rule.await("These credentials do not match.")
        rule.onNodeWithText("Welcome").assertExists()
    }

    @Test fun userWhoCannotWriteOpensTheSite() {
        logIn("reader@example.com")
        rule.await("Web panel")
        rule.onNodeWithText("Write a story").assertDoesNotExist()
    }

    // A Hindi device, so the recreated activity shows Hindi (see ProfileTest).
    @Config(qualifiers = "hi")
    @Test fun afterALoginAndALanguageSwitchTheHomeTabOpensHome() {
        logIn("reporter@example.com")
        rule.await("Write a story")
        rule.click("Profile")
        rule.await("Log out")
        rule.click("हिन्दी")
        rule.await("होम")
        rule.click("होम")
        rule.await("ख़बर लिखें")
    }

    @Test fun skipOpensTheSite() {
        rule.click("Skip")
        rule.await("Web panel")
    }
}

@RunWith(AppRunner::class)
@OptIn(ExperimentalTestApi::class)
class SessionExpiryTest {
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    // Effects on the main thread, as in the app (the test's own dispatcher would resume the
    // expiry's collector on the network thread that emitted it).
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test fun a401ReturnsToLoginSayingSessionExpired() {
        rule.await("Write a story")
        AppRunner.site.revokeAll()
        rule.click("Posts")
        rule.await("Your session has expired. Please log in again.")
        rule.onNodeWithText("Welcome").assertExists()
    }
}
