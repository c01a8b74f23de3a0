package `in`.ralmevex.reporter

import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Before MainActivity opens: English, and logged in as [email] (two-factor answered) when given. */
class AppSetup(private val email: String? = null) : ExternalResource() {
    val app: ReporterApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        Language.save(app, "en")
        if (email != null) runBlocking {
            if (!app.graph.repo.login(email, "secret")) app.graph.repo.verifyCode("246810")
        }
    }

    override fun after() = Locale.setDefault(Locale.ENGLISH)
}
