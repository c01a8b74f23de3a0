/*
 * Drives the story editor in MainActivity under AppRunner. Each test writes a story with a unique
 * title, answers the app's gallery or video chooser with files from a temporary folder, and checks
 * on-screen counts and toasts. The sending test also checks the server's copy and the device's
 * media folder. The AppSetup rule runs before the compose rule launches the activity.
 */
package `in`.ralmevex.reporter

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import runner.AppRunner

@RunWith(AppRunner::class)
@OptIn(ExperimentalTestApi::class)
class MediaTest {
    @get:Rule(order = 0) val setup = AppSetup("reporter@example.com")
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)
    @get:Rule(order = 2) val tmp = TemporaryFolder()
    /**
     * The nanoTime suffix makes the title unique, so the title search in
     * twoGalleryPhotosAreUploadedWithTheStory finds only this run's story and single() holds.
     */
    private val title = "Pictured ${System.nanoTime()}"

    /**
     * A 40x30 RGB image left all black, written as PNG into a fresh temporary file.
     */
    private fun photo(): File = tmp.newFile().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }

    private fun pick(button: String, vararg files: File) {
        rule.click(button)
        host.answer(rule.activity, files.toList())
    }

    /**
     * Counts matching nodes without asserting, so it can sit inside a waiting condition; the tests
     * count attached items by their Remove buttons.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun write() {
        rule.click("Write a story")
        rule.await("Title")
        rule.type("Title", title)
        rule.body { it.setText("With pictures.") }
    }

    @Test fun twoGalleryPhotosAreUploadedWithTheStory() {
        write()
        pick("Gallery", photo(), photo())
        rule.awaitTicking { shown("Remove") == 2 }
        rule.onNodeWithText("Main photo").assertExists()
        rule.click("Send for review")
        rule.awaitTicking { shown("New story") == 0 }
        val repo = setup.app.graph.repo
        val story = runBlocking { repo.article(repo.myArticles(null, title, 1).data.single().id) }
        // Two photos were picked but one became the main photo, so the gallery holds the other one
        // only.
        assertEquals(1, story.gallery.size)
        // The site serves both photos; the app's prepared copies went with the sent story.
        listOf(story.featured!!.url, story.gallery[0]).forEach { assertTrue(URL(it).readBytes().isNotEmpty()) }
        // listFiles() gives null if the folder is missing, so this also requires the media folder
        // to still exist.
        assertEquals(0, File(setup.app.filesDir, "media").listFiles()!!.size)
    }

    @Test fun thePhotoLimitStopsOneMore() {
        write()
        // Five photos are offered at once; the app refuses past the limit, keeping four and
        // disabling Gallery.
        pick("Gallery", photo(), photo(), photo(), photo(), photo())
        rule.awaitTicking { ShadowToast.getTextOfLatestToast() == "Too many photos" }
        rule.awaitTicking { shown("Remove") == 4 }
        rule.onNode(hasText("Gallery") and hasClickAction()).assertIsNotEnabled()
    }

    @Test fun aVideoOverTheCapIsRefused() {
        write()
        // 6 shl 20 is 6,291,456 bytes (6 MiB), over the 5 MB cap; the retry with 1 shl 20 (1 MiB)
        // is accepted.
        pick("Choose video", tmp.newFile().apply { writeBytes(ByteArray(6 shl 20)) })
        rule.awaitTicking { ShadowToast.getTextOfLatestToast() == "The video is larger than 5 MB" }
        assertEquals(0, shown("Video added"))
        pick("Choose video", tmp.newFile().apply { writeBytes(ByteArray(1 shl 20)) })
        rule.awaitTicking { shown("Video added") == 1 }
    }
}
