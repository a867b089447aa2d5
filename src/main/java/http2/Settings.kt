/*
 * Keeps up to ten integer settings indexed by id, with a bitmask marking which ids have been set.
 * Typed getters return the stored value only when its bit is set and a default otherwise, and
 * merge copies only the ids the other instance has set.
 */
package http2

/** Ten integer settings; a bit in [setFlags] marks each value that has been set. */
class Settings {
    private var setFlags = 0
    private val values = IntArray(10)
    operator fun get(id: Int): Int {
        // Reads the array without checking the flag, so an unset id gives 0.
        return this.values[id]
    }

    val headerTableSize: Int
        get() = if (setFlags and 2 != 0) this.values[1] else -1
    val initialWindowSize: Int
        get() = if (setFlags and 128 != 0) this.values[7] else 65535
    val maxConcurrentStreams: Int
        get() = if (setFlags and 16 != 0) this.values[4] else Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (setFlags and 32 != 0) this.values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        // For example, ids 1 and 7 set give flags 130, so isSet(7) tests 128 and is true.
        return (1 shl id) and this.setFlags != 0
    }

    /**
     * Ids the other instance has set overwrite ours; the rest keep their current values.
     */
    fun merge(other: Settings) {
        for (i in 0..9) {
            if (other.isSet(i)) {
                set(i, other.get(i))
            }
        }
    }

    operator fun set(id: Int, value: Int): Settings {
        // Ids outside 0..9 are ignored; this is returned either way so calls can be chained.
        if (id >= 0 && id < this.values.size) {
            this.setFlags = (1 shl id) or this.setFlags
            this.values[id] = value
        }
        return this
    }

    fun size(): Int {
        // Counts set ids, so setting the same id twice still counts once.
        return Integer.bitCount(this.setFlags)
    }
}
