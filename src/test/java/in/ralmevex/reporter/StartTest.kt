/*
 * Checks where the app starts: with AppSetup() and no account it opens at the login screen, and
 * with an account it opens at Home.
 */
package `in`.ralmevex.reporter

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import runner.AppRunner

@RunWith(AppRunner::class)
class StartLoggedOutTest {
    @get:Rule(order = 0) val setup = AppSetup()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsAtLogin() {
        rule.onNodeWithText("Welcome").assertExists()
        rule.onNodeWithText("Skip").assertExists()
    }
}

@RunWith(AppRunner::class)
class StartLoggedInTest {
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsAtHome() {
        // Home's content may appear after launch, so this waits up to 5 s before asserting.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Write a story").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Home").assertExists()
    }
}
