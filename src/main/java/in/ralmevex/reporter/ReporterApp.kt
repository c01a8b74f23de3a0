/*
 * Application subclass that applies the saved language to its own context and builds the single
 * Graph in onCreate; reading graph before then throws. It also gives WorkManager its configuration,
 * since no manifest merger adds WorkManager's initializer to this build. Any Context reaches the
 * process-wide Graph through its application context.
 */
package `in`.ralmevex.reporter

import android.app.Application
import android.content.Context
import androidx.work.Configuration

val Context.graph: Graph get() = (applicationContext as ReporterApp).graph

class ReporterApp : Application(), Configuration.Provider {

    lateinit var graph: Graph
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(Language.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        graph = Graph(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
