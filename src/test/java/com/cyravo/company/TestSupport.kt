package com.cyravo.company

import android.Manifest
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** A playlist as the panel serves it: channels in three groups, two movie groups, one series. */
val PLAYLIST = listOf(
    "#EXTM3U",
    "#EXTINF:-1 tvg-name=\"UK: News One\" tvg-logo=\"http://127.0.0.1/logo/n1.png\" group-title=\"News\",UK: News One",
    "http://127.0.0.1/live/news1.ts",
    "#EXTINF:-1 tvg-name=\"News Two\" tvg-logo=\"\" group-title=\"News\",News Two",
    "http://127.0.0.1/live/news2.ts",
    "#EXTINF:-1 tvg-name=\"Sport One\" tvg-logo=\"\" group-title=\"Sports\",Sport One",
    "http://127.0.0.1/live/sport1.ts",
    "#EXTINF:-1 tvg-name=\"Sport Two\" tvg-logo=\"\" group-title=\"Sports\",Sport Two",
    "http://127.0.0.1/live/sport2.ts",
    "#EXTINF:-1 tvg-name=\"Local\" tvg-logo=\"\" group-title=\"\",Local",
    "http://127.0.0.1/live/local.ts",
    "#EXTINF:-1 tvg-name=\"EN: Alpha\" tvg-logo=\"http://127.0.0.1/p/alpha.jpg\" group-title=\"Action\",EN: Alpha",
    "http://127.0.0.1/movie/alpha.mp4",
    "#EXTINF:-1 tvg-name=\"Beta\" tvg-logo=\"\" group-title=\"Action\",Beta",
    "http://127.0.0.1/movie/beta.mkv",
    "#EXTINF:-1 tvg-name=\"Gamma Film\" tvg-logo=\"\" group-title=\"\",Gamma Film",
    "http://127.0.0.1/movie/gamma.avi",
    "#EXTINF:-1 tvg-name=\"Show S01 E01\" tvg-logo=\"http://127.0.0.1/p/show.jpg\" group-title=\"Drama\",Show S01 E01",
    "http://127.0.0.1/series/s1e1.mp4",
    "#EXTINF:-1 tvg-name=\"Show S01 E02\" tvg-logo=\"http://127.0.0.1/p/show.jpg\" group-title=\"Drama\",Show S01 E02",
    "http://127.0.0.1/series/s1e2.mp4",
    "#EXTINF:-1 tvg-name=\"Show S02 E01\" tvg-logo=\"http://127.0.0.1/p/show.jpg\" group-title=\"Drama\",Show S02 E01",
    "http://127.0.0.1/series/s2e1.mp4",
    "#EXTINF:-1 tvg-name=\"Show S02 E02\" tvg-logo=\"http://127.0.0.1/p/show.jpg\" group-title=\"Drama\",Show S02 E02",
    "http://127.0.0.1/series/s2e2.mp4"
)

/** The panel stand-in of stubs/, started on a free port with one account: user / secret. */
class PanelServer(lines: List<String> = PLAYLIST) : Closeable {
    val playlist = File("target/panel.m3u").absoluteFile.apply { writeText(lines.joinToString("\n")) }
    private val process = ProcessBuilder("python3", "stubs/panel.py", "user:secret:${playlist.absolutePath}").start()
    val address = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine()

    override fun close() {
        process.destroy()
        playlist.delete()
    }
}

private val appCache = File("target/tmp/app-cache").absoluteFile

/**
 * On a device java.io.tmpdir is the app's cache dir, where the code's downloads land. The JVM reads
 * java.io.tmpdir at its first temp file, so it names a link that each test points at its cache dir.
 */
fun hostTmpdir(cacheDir: File) {
    System.setProperty("java.io.tmpdir", appCache.path)
    Files.deleteIfExists(appCache.toPath())
    Files.createSymbolicLink(appCache.toPath(), cacheDir.toPath())
    val probe = File.createTempFile("probe", null)
    assertEquals("java.io.tmpdir was read before the test set it", cacheDir.canonicalFile, probe.canonicalFile.parentFile)
    probe.delete()
}

/** Runs the main looper for that long on its clock: what falls due runs, the players' clocks advance. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until condition holds; the code's downloads finish on Fuel's threads. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Logs in through the launcher as a user does, until it opens the next screen or says no. */
fun logIn(panel: PanelServer, password: String = "secret"): loginActivity {
    val context = RuntimeEnvironment.getApplication()
    hostTmpdir(context.cacheDir)
    shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    MyPreference(context).setServerAddress(panel.address)
    val login = Robolectric.buildActivity(loginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.editTextUserName).setText("user")
    login.findViewById<EditText>(R.id.editTextPassword).setText(password)
    login.findViewById<Button>(R.id.btnLogin).performClick()
    val progress = login.findViewById<TextView>(R.id.textViewProgress)
    idleUntil { shadowOf(login).peekNextStartedActivity() != null || progress.text.contains("worng") }
    return login
}

/** Playback positions in seconds, read from the seek bar that ticks once a second. */
fun assertAbout(expected: Int, actual: Int) = assertTrue("expected about $expected s, was $actual s", actual in expected - 1..expected + 1)
