package app.feedback

import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Shared plumbing for network fetches: one 2-thread daemon I/O pool, a main-thread handler
// and a thin GET helper using only java.net.
internal object HttpFetcher {
  /**
   * Two threads cap concurrent fetches; further tasks wait in the pool's queue.
   */
  val executor: ExecutorService = Executors.newFixedThreadPool(2) { r -> newIoThread(r) }

  /** Shared main-thread dispatcher. */
  val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Daemon threads do not keep the process alive.
   */
  private fun newIoThread(r: Runnable) = Thread(r, "examplestudio-io").apply { isDaemon = true }

  /** Minimal GET returning the response body as UTF-8 text, or throwing on any non-200 / I/O failure. */
  fun fetchText(url: String, maxBytes: Int): String =
    String(fetchBytes(url, maxBytes), Charsets.UTF_8)

  /**
   * Raw-bytes twin of [fetchText]: follows redirects, bypasses caches, times out after 8 s, and
   * throws on any non-200 response, I/O failure or a body larger than [maxBytes].
   */
  fun fetchBytes(url: String, maxBytes: Int): ByteArray {
    val conn = URL(url).openConnection() as HttpURLConnection
    try {
      conn.connectTimeout = 8_000
      conn.readTimeout = 8_000
      // HttpURLConnection does not follow redirects between http and https; those come back as
      // non-200 and throw below.
      conn.instanceFollowRedirects = true
      conn.useCaches = false
      conn.setRequestProperty("Cache-Control", "no-cache")
      // Reading responseCode sends the request and waits for the status.
      val code = conn.responseCode
      if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code for $url")
      return conn.inputStream.use { stream ->
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8_192)
        var read: Int
        while (stream.read(buf).also { read = it } >= 0) {
          out.write(buf, 0, read)
          // The check runs after each chunk, so up to 8 KiB past maxBytes is buffered before
          // throwing; exactly maxBytes passes.
          if (out.size() > maxBytes) throw IOException("body over $maxBytes bytes: $url")
        }
        out.toByteArray()
      }
    } finally {
      // Runs on success and on every throw, including the non-200 path.
      conn.disconnect()
    }
  }
}
