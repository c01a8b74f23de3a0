/*
 * Stand-in for the device that hosts the app: a Robolectric runner that, once per JVM, installs the
 * keystore stand-in (before the app's Session opens) and starts the site stand-in on stub.port,
 * the address the build gives BuildConfig.API_BASE_URL. Both stay outside Robolectric's sandboxes,
 * so every test class and the host share one server and one keystore.
 */
package runner

import keystore.AndroidKeyStoreProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import site.NewsSite

class AppRunner(test: Class<*>) : RobolectricTestRunner(test) {
    init { site }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("runner").doNotAcquirePackage("site").doNotAcquirePackage("keystore")
            .build()

    companion object {
        /** The one site stand-in of this JVM. */
        val site: NewsSite by lazy {
            AndroidKeyStoreProvider.install()
            NewsSite.start(Integer.getInteger("stub.port", 18080))
        }
    }
}
