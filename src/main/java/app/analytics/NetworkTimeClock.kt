/*
 * Supplies the current Unix time in milliseconds from network sources instead of the device clock.
 * now() first asks the Play services trusted-time client that start() installs asynchronously.
 * Failing that, it adds the elapsed realtime since the last SNTP result to that result. Otherwise
 * it returns null and may start a background daemon thread that queries the server list. Volatile
 * fields carry results between that thread and callers.
 */
package app.analytics

import android.content.Context
import android.os.SystemClock
import com.google.android.gms.time.TrustedTime
import com.google.android.gms.time.TrustedTimeClient
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

object NetworkTimeClock {

    /**
     * Set only from the success listener in start(), so it stays null until Play services answers,
     * and stays null if no client is created.
     */
    @Volatile private var timeSource: TrustedTimeClient? = null

    @Volatile private var ntpUnixMillis: Long = 0L
    /**
     * Elapsed-realtime reading taken when ntpUnixMillis was stored; zero means no sync has
     * succeeded yet.
     */
    @Volatile private var syncElapsedRealtime: Long = 0L
    @Volatile private var syncInProgress: Boolean = false
    @Volatile private var lastSyncAttempt: Long = 0L

    // The setting pridalor.ntp_servers (comma-separated hosts) replaces the list, e.g. in tests.
    private val ntpServers = System.getProperty("pridalor.ntp_servers")?.split(',')?.toTypedArray() ?: arrayOf(
        "time.google.com",
        "time.cloudflare.com",
        "pool.ntp.org"
    )

    /**
     * SNTP query. Returns Unix-epoch ms on success, null otherwise.
     */
    private fun queryNtpServer(host: String): Long? {
        var socket: DatagramSocket? = null
        return try {
            socket = DatagramSocket()
            socket.soTimeout = 3000
            val address = InetAddress.getByName(host)
            val buffer = ByteArray(48)
            buffer[0] = 0x1B
            socket.send(DatagramPacket(buffer, buffer.size, address, 123))
            socket.receive(DatagramPacket(buffer, buffer.size))

            // Bytes 40 to 43 hold the big-endian whole-seconds part of the server's transmit
            // timestamp; the fraction bytes are not read, so the result is whole seconds.
            val seconds = ((buffer[40].toLong() and 0xFF) shl 24) or
                ((buffer[41].toLong() and 0xFF) shl 16) or
                ((buffer[42].toLong() and 0xFF) shl 8) or
                (buffer[43].toLong() and 0xFF)

            // Subtracting the offset turns NTP seconds, counted from 1900, into Unix seconds; for
            // example 2208988801 becomes 1 s and is returned as 1000 ms.
            if (seconds <= 0L) null
            else ((seconds - 2208988800L) * 1000L)
        } catch (_: Throwable) {
            null
        } finally {
            try { socket?.close() } catch (_: Throwable) {}
        }
    }

    fun start(context: Context?) {
        try {
            if (context != null) {
                // Play services trusted time is preferred over the NTP fallback once available.
                TrustedTime.createClient(context.applicationContext)
                    .addOnSuccessListener { b -> timeSource = b }
                    .addOnFailureListener { }
            }
        } catch (_: Throwable) {
        }
        startSyncIfStale()
    }

    fun now(): Long? {
        try {
            val b = timeSource
            if (b != null) {
                val ms = b.computeCurrentUnixEpochMillis()
                if (ms != null) return ms
            }
        } catch (_: Throwable) {
        }

        val syncRt = syncElapsedRealtime
        val syncMs = ntpUnixMillis
        if (syncRt > 0L && syncMs > 0L) {
            val elapsed = SystemClock.elapsedRealtime() - syncRt
            // The last NTP result is extrapolated for at most twelve hours.
            val TWELVE_H = 12L * 60 * 60 * 1000
            if (elapsed in 0..TWELVE_H) return syncMs + elapsed
        }
        startSyncIfStale()
        return null
    }

    private fun startSyncIfStale() {
        if (syncInProgress) return
        val now = SystemClock.elapsedRealtime()
        // After a sync has succeeded, a new attempt waits six hours from the previous attempt;
        // before any success, each call made while no sync is running starts one.
        if (syncElapsedRealtime > 0L && now - lastSyncAttempt < 6L * 60 * 60 * 1000) return
        lastSyncAttempt = now
        syncInProgress = true
        try {
            val t = Thread { syncFromServers() }
            t.isDaemon = true
            t.start()
        } catch (_: Throwable) {
            syncInProgress = false
        }
    }

    private fun syncFromServers() {
        try {
            for (host in ntpServers) {
                val result = queryNtpServer(host)
                if (result != null && result > 0L) {
                    storeSyncResult(result)
                    return
                }
            }
        } finally {
            // Cleared whether a host answered, every host failed or an exception escaped, so later
            // calls can start another sync.
            syncInProgress = false
        }
    }

    private fun storeSyncResult(ms: Long) {
        if (ms <= 0L) return
        ntpUnixMillis = ms
        syncElapsedRealtime = SystemClock.elapsedRealtime()
    }
}
