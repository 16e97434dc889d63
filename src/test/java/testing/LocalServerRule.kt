package testing

import android.os.Looper
import local.server.LocalServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Starts the local server from stubs/ on its data files (or others) and points the app's setting app.server at it */
class LocalServerRule(private val data: () -> File = { File("stubs/server/data") }) : ExternalResource() {
    lateinit var server: LocalServer

    override fun before() {
        server = LocalServer(data(), 0)
        System.setProperty("app.server", server.start())
    }

    override fun after() {
        server.stop()
        System.clearProperty("app.server")
    }
}

/** Runs the main looper until the condition holds: network answers arrive on other threads */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}
