/*
 * Declares callbacks for incoming HTTP/2 frames on a stream: request and response headers, data
 * read from a source, and stream resets. DEFAULT returns true from each Boolean callback, ignores
 * resets and skips the byteCount data bytes on the source.
 */
package http2

import id.h_2
import java.io.IOException

interface FrameListener {

    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean

    @Throws(IOException::class)
    fun onData(streamId: Int, source: h_2, byteCount: Int, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    companion object {
        /** Accepts all headers and skips over all data bytes. */
        @JvmField
        val DEFAULT: FrameListener = object : FrameListener {
            @Throws(IOException::class)
            override fun onData(streamId: Int, source: h_2, byteCount: Int, inFinished: Boolean): Boolean {
                // Skipping consumes the data without reading it into memory.
                source.skip(byteCount.toLong())
                return true
            }
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }
            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean {
                return true
            }
            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
