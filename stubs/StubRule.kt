// Stand-in support for the tests and the start; not part of the app. It runs a fresh server
// stand-in for each test and points the app's API at it before the activity launches.
package stubs

import com.raltavan.app.di.AppContainer
import org.junit.rules.ExternalResource

class StubRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty(AppContainer.API_BASE_PROPERTY, server.url)
    }

    override fun after() {
        server.stop()
        System.clearProperty(AppContainer.API_BASE_PROPERTY)
    }
}
