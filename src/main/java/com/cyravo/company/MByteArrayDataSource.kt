package com.cyravo.company

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec

/**
 * ExoPlayer DataSource over media held in memory. open rewinds to the first byte, and read hands
 * the bytes out in order until none are left.
 */
class MByteArrayDataSource(private val data: ByteArray) : DataSource {

    private var uri: Uri? = null
    private var readPosition = 0

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        readPosition = 0
        return data.size.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        if (readPosition == data.size) return -1
        val length = minOf(readLength, data.size - readPosition)
        System.arraycopy(data, readPosition, buffer, offset, length)
        readPosition += length
        return length
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
    }
}
