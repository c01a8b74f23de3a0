/*
 * The host: stands in for a phone. Starts the site stand-in (through AppRunner), launches the real
 * MainActivity under Robolectric, performs the steps given in -Dsteps and prints the screen's
 * visible texts after each one, and the URL any WebView has loaded. Run from the project's root:
 *   mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dlang=en \
 *     -Dsteps="type:Email=reporter@example.com;type:Password=secret;tap:Log in;wait:Write a story"
 * Steps, separated by ';': tap:TEXT (a text or icon description), hold:TEXT (a long press),
 * scroll:N (the screen's last list to its row N), type:LABEL=TEXT (into the field with that label),
 * wait:TEXT (up to 15 s), select:FROM-TO (in the story's body), pick:FILE[,FILE] (the picker or
 * camera the app opened last answers with these files), ok (the newest date or time picker's OK),
 * site:down or site:up (the site stand-in goes offline or back), back. -Dlang is the language the
 * app saved before this start (the app's own default is hi).
 */
package host

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import `in`.ralmevex.reporter.Language
import `in`.ralmevex.reporter.MainActivity
import java.io.File
import java.time.Duration
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import runner.AppRunner

/**
 * Answers the picker or camera that [activity] started last, as the user would: a camera gets the
 * first file written to the address it gave, a picker gets the files as the chosen media.
 */
fun answer(activity: Activity, files: List<File>) {
    val asked = shadowOf(activity).nextStartedActivityForResult.intent
    asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)?.let { out ->
        activity.contentResolver.openOutputStream(out)!!.use { o -> files[0].inputStream().use { it.copyTo(o) } }
    }
    val uris = files.map { Uri.fromFile(it) }
    val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(uris[0]).also { it.clipData = clip })
}

/** [v] and every view inside it. */
fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/** A touch on the node: a disabled control takes none, and the app stays as it is. */
fun SemanticsNodeInteraction.press(action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>) {
    if (SemanticsProperties.Disabled !in fetchSemanticsNode().config) performSemanticsAction(action)
}

// A Hindi phone: Robolectric lays its device configuration over the resources that ReporterApp
// made for the app's default language (hi), which a phone leaves alone; in Hindi they stay Hindi.
@Config(qualifiers = "hi")
@OptIn(ExperimentalTestApi::class)
@RunWith(AppRunner::class)
class Start {
    @get:Rule(order = 0) val before = object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            // As if saved before the app's process started: the app's own context takes it too.
            System.getProperty("lang")?.let {
                Language.save(app, it)
                ContextWrapper::class.java.getDeclaredField("mBase").apply { isAccessible = true }
                    .set(app, Language.wrap(app.baseContext))
            }
            connectNetwork(app)
        }
    }
    // Effects run on the main thread, as on a phone.
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test fun run() {
        show("start")
        for (step in System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val arg = step.substringAfter(':')
            when (step.substringBefore(':')) {
                // The click action, as a touch may fall outside Robolectric's small window; an open
                // dialog's button wins over the screen's, else the first match.
                "tap" -> ((hasText(arg) or hasContentDescription(arg)) and hasClickAction()).let { m ->
                    rule.onAllNodes(m and hasAnyAncestor(isDialog())).takeIf { it.fetchSemanticsNodes().isNotEmpty() }
                        ?: rule.onAllNodes(m)
                }[0].press(SemanticsActions.OnClick)
                "hold" -> rule.onAllNodes(hasText(arg) and hasClickAction())[0].press(SemanticsActions.OnLongClick)
                "scroll" -> rule.onAllNodes(hasScrollToIndexAction()).let { it[it.fetchSemanticsNodes().size - 1] }
                    .performScrollToIndex(arg.toInt())
                "type" -> type(arg.substringBefore('='), arg.substringAfter('='))
                "wait" -> rule.waitUntil(15_000) {
                    tick()
                    rule.onAllNodes(hasText(arg) or hasContentDescription(arg)).fetchSemanticsNodes().isNotEmpty()
                }
                "select" -> rule.activityRule.scenario.onActivity { a ->
                    views(a.window.decorView).filterIsInstance<EditText>().first()
                        .setSelection(arg.substringBefore('-').toInt(), arg.substringAfter('-').toInt())
                }
                "site" -> AppRunner.site.down(arg == "down")
                "pick" -> answer(rule.activity, arg.split(',').map(::File))
                // The OK of the newest platform dialog (the date and time pickers), as it stands.
                "ok" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                "back" -> rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                else -> error("Unknown step: $step")
            }
            show(step)
        }
    }

    /** The app's own clock runs on, as a phone's does while a person looks and types. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun show(step: String) {
        tick()
        rule.waitForIdle()
        println("== $step")
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { print(it) }
        rule.activityRule.scenario.onActivity { a ->
            views(a.window.decorView).filterIsInstance<EditText>().forEach { println("  ${it.hint}: [${it.text}]") }
            views(a.window.decorView).filterIsInstance<WebView>().forEach { println("  WebView: ${shadowOf(it).lastLoadedUrl}") }
        }
    }

    /** Into a text field of Compose with that label, or else an EditText (the story's body) with that hint. */
    private fun type(label: String, text: String) {
        var views = emptyList<EditText>()
        rule.activityRule.scenario.onActivity { a ->
            views = views(a.window.decorView).filterIsInstance<EditText>().filter { it.hint == label }
            views.forEach { it.setText(text) }
        }
        if (views.isEmpty()) rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    }

    private fun print(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) println("  [$it]") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  ($it)") }
        node.children.forEach { print(it) }
    }
}
