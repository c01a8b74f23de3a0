package `in`.ralmevex.reporter

import android.os.Looper
import android.widget.EditText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkInfo
import androidx.work.WorkManager
import `in`.ralmevex.reporter.data.Submission
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import runner.AppRunner

/** The story's body, an EditText in the editor. */
fun AndroidComposeTestRule<*, *>.body(block: (EditText) -> Unit) =
    block(host.views(activity.window.decorView).filterIsInstance<EditText>().single { it.hint == "Story text" })

/** Waits while letting the main looper's clock run, for the app's delays on the main thread. */
fun AndroidComposeTestRule<*, *>.awaitTicking(condition: () -> Boolean) = waitUntil(30_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    condition()
}

@RunWith(AppRunner::class)
@OptIn(ExperimentalTestApi::class)
class EditorTest {
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)
    private val title = "Filed ${System.nanoTime()}"
    private val repo get() = setup.app.graph.repo

    private fun stored(t: String) = runBlocking { repo.article(repo.myArticles(null, t, 1).data.single().id) }

    private fun write(text: String) {
        rule.click("Write a story")
        rule.await("Title")
        rule.type("Title", title)
        rule.body { it.setText(text) }
    }

    @Test fun newStoryWithHeadingBoldAndLinkIsStored() {
        write("Rain\nThe river rose.")
        rule.body { it.setSelection(0, 2) }
        rule.click("Heading")
        rule.body { it.setSelection(9, 14) }
        rule.click("Bold")
        rule.click("Link")
        rule.type("Link address", "example.com/river")
        rule.click("Add")
        rule.click("Send for review")
        rule.awaitTicking { rule.onAllNodesWithText("New story").fetchSemanticsNodes().isEmpty() }
        val story = stored(title)
        assertEquals("<h2>Rain</h2><p>The <a href=\"https://example.com/river\"><strong>river</strong></a> rose.</p>", story.body)
        assertEquals("pending", story.status)
    }

    @Test fun editingUpdatesTheArticleAndKeepsTheNewStoryDraft() {
        val draft = File(setup.app.filesDir, "draft.json")
        write("Half a story.")
        rule.awaitTicking { draft.exists() }
        rule.click("Back")
        runBlocking { repo.send(Submission("e$title", title = title, body = "<p>First.</p>", status = "draft")) }
        rule.click("Posts")
        rule.onNode(hasSetTextAction()).performTextReplacement(title)
        rule.await(title)
        rule.click(title)
        rule.await("Title")
        rule.type("Title", "$title again")
        rule.click("Draft")
        rule.awaitTicking { rule.onAllNodesWithText("Edit story").fetchSemanticsNodes().isEmpty() }
        assertEquals("<p>First.</p>", stored("$title again").body)
        assertTrue(draft.exists())
    }

    @Test fun aStoryOfAnotherFormatIsLeftToTheWebsite() {
        val webOnly = "This kind of story can only be edited on the website"
        rule.click("Posts")
        rule.onNode(hasSetTextAction()).performTextReplacement("Story 3:")
        // The search waits out its debounce on the main looper's clock.
        rule.awaitTicking { rule.onAllNodesWithText("Story 3: city council votes on budget").fetchSemanticsNodes().isNotEmpty() }
        rule.click("Story 3: city council votes on budget")
        rule.await(webOnly)
        rule.onNodeWithText("Title").assertDoesNotExist()
        rule.click("Back")
        rule.awaitTicking { rule.onAllNodesWithText(webOnly).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Story 3: city council votes on budget").assertExists()
    }

    @Test fun withTheSiteDownTheStoryWaitsInTheOutboxUntilSent() {
        host.connectNetwork(setup.app)
        write("Filed while the site was down.")
        AppRunner.site.down(true)
        try {
            rule.click("Send for review")
            rule.awaitTicking { ShadowToast.getTextOfLatestToast() == "Saved to outbox; it will be sent when online" }
            assertEquals(listOf(title), setup.app.graph.outbox.items.value.map { it.title })
            // SendWorker tried too, and waits for its next attempt.
            rule.awaitTicking {
                WorkManager.getInstance(setup.app).getWorkInfosForUniqueWork("outbox").get().single()
                    .let { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 }
            }
        } finally {
            AppRunner.site.down(false)
        }
        rule.click("Send now")
        rule.awaitTicking { setup.app.graph.outbox.items.value.isEmpty() }
        assertEquals("<p>Filed while the site was down.</p>", stored(title).body)
    }

    @Test fun draftIsRestoredAndCanBeDiscarded() {
        val draft = File(setup.app.filesDir, "draft.json")
        write("Half a story.")
        rule.awaitTicking { draft.exists() }
        rule.click("Back")
        rule.click("Write a story")
        rule.await("Draft restored")
        rule.onNodeWithText(title).assertExists()
        rule.body { assertEquals("Half a story.", it.text.toString()) }
        rule.click("Discard")
        rule.await("New story")
        rule.onNodeWithText(title).assertDoesNotExist()
        rule.body { assertEquals("", it.text.toString()) }
        assertFalse(draft.exists())
    }
}
