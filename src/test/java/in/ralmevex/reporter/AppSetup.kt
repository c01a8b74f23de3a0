package `in`.ralmevex.reporter

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Before MainActivity opens: English, and logged in as [email] (two-factor answered) when given. */
class AppSetup(private val email: String? = null) : ExternalResource() {
    val app: ReporterApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // lifecycle's AndroidViewModelFactory and WorkManager each keep the first Application they
        // saw; a phone has one Application a process, Robolectric a new one every test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, app.workManagerConfiguration)
        Language.save(app, "en")
        if (email != null) runBlocking {
            if (!app.graph.repo.login(email, "secret")) app.graph.repo.verifyCode("246810")
        }
    }

    override fun after() = Locale.setDefault(Locale.ENGLISH)
}
