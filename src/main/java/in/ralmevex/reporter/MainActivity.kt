/*
 * Single activity that applies the saved language, installs the splash screen and then shows the
 * Compose NavHost.
 */
package `in`.ralmevex.reporter

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

class MainActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Resources for this activity are resolved in the language returned by Language.current.
        super.attachBaseContext(Language.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent {
            NavHost()
        }
    }
}
