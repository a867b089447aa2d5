package com.pridalor.firebase.reporting

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock

// Tracks a monotonic consent generation and whether analytics is allowed for the current one.
// All reads and writes of that state go through a single fair read-write lock.
object ConsentGeneration {
    /**
     * Fair mode grants the lock in arrival order, so a waiting beginWrite is not starved by a
     * stream of readers.
     */
    private val lock = ReentrantReadWriteLock(true)
    private var generation = 0L
    private var analyticsAllowed = false

    // Token for one generation; it changes or reports the allowed state only while its generation
    // is still the current one.
    class GenerationToken(
        private val generation: Long,
    ) : ConsentGate {
        override fun open() =
            lock.writeLock().withLock {
                // A token from an older generation is a no-op, so a late open() cannot re-enable
                // analytics after beginWrite.
                if (generation == ConsentGeneration.generation) {
                    analyticsAllowed = true
                }
            }

        fun isCurrent(): Boolean =
            lock.read {
                generation == ConsentGeneration.generation && analyticsAllowed
            }

        fun runIfCurrent(action: () -> Unit): Boolean =
            lock.read {
                // The action runs under the read lock, so beginWrite waits until it returns. The
                // action must not take the write lock, because a read lock cannot be upgraded.
                if (generation == ConsentGeneration.generation && analyticsAllowed) {
                    action()
                    true
                } else {
                    false
                }
            }

        override fun close() =
            lock.writeLock().withLock {
                if (generation == ConsentGeneration.generation) {
                    analyticsAllowed = false
                }
            }
    }

    // Starts a new generation with analytics not allowed and returns its token.
    fun beginWrite(): GenerationToken =
        lock.writeLock().withLock {
            analyticsAllowed = false
            // The increment and the reset share one write lock, so no reader sees the new
            // generation with the old flag. For example, generation 3 becomes 4 and tokens for 3
            // go stale.
            GenerationToken(++generation)
        }

    /**
     * The token goes stale at the next beginWrite; isCurrent and runIfCurrent recheck it.
     */
    fun currentToken(): GenerationToken = lock.read { GenerationToken(generation) }
}
