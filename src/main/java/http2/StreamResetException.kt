package http2

import java.io.IOException

/**
 * Signals a stream reset, carrying its ErrorCode and naming it in the message.
 */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
