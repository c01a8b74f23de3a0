/*
 * Application subclass that applies the saved language to its own context and builds the single
 * Graph in onCreate; reading graph before then throws.
 */
package `in`.ralmevex.reporter

import android.app.Application
import android.content.Context

class ReporterApp : Application() {

    lateinit var graph: Graph
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(Language.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()
        graph = Graph(this)
    }
}
