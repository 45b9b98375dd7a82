/*
 * Listens for one UDP broadcast on a chosen port and reports the sender's IP and payload, or a
 * failure message. Both outcomes are posted to the main thread. Each start runs one background
 * receive, and the socket is closed once it finishes, so every detection needs a new start. close
 * sets stopped, which silences any callback still pending.
 */
package com.lanvifen.wisdomclassstu.plugins.course

import android.os.Handler
import android.os.Looper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class LanSearcher {
    var ipCallback: ((String, String) -> Unit)? = null
    var errorCallback: ((String) -> Unit)? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var socket: DatagramSocket? = null

    private var stopped = false
    /**
     * Records the port of the current socket. Starting on a different port discards the old
     * socket.
     */
    private var port = 54544

    fun start(port: Int) {
        stopped = false
        if (port != this.port) {
            socket?.disconnect()
            socket?.close()
            socket = null
        }
        try {
            if (socket == null) {
                // Created unbound so the timeout and broadcast options are set before bind. It
                // then binds on all local addresses.
                val socket = DatagramSocket(null)
                // After 6 seconds with no packet, receive throws and the error callback fires.
                socket.soTimeout = 6000
                socket.broadcast = true
                this.port = port
                socket.bind(InetSocketAddress(port))
                this.socket = socket
            }
            thread { ReceiveLoop().receiveOnce() }
        } catch (e: Exception) {
            // An exception raised after close is not reported.
            if (!stopped) {
                mainHandler.post {
                    errorCallback?.invoke("探测服务器失败，请重试")
                }
            }
            close()
        }
    }

    fun close() {
        stopped = true
        socket?.disconnect()
        socket?.close()
        socket = null
    }

    private inner class ReceiveLoop {

        // Waits for a single broadcast packet, reports its sender on the main thread, then closes the socket.
        fun receiveOnce() {
            val buffer = ByteArray(1024)
            // Payloads longer than 1024 bytes are truncated.
            val packet = DatagramPacket(buffer, buffer.count())
            try {
                socket?.receive(packet)
                // Decoded with the platform default charset.
                val data = String(packet.data, 0, packet.length)
                if (!stopped) {
                    mainHandler.post {
                        // The sender address prints as "/a.b.c.d" when it has no host name;
                        // removing "/" leaves the bare IP.
                        ipCallback?.invoke(packet.address.toString().replace("/", ""), data)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!stopped) {
                    mainHandler.post {
                        errorCallback?.invoke("探测服务器失败，请重试")
                    }
                }
            } finally {
                // The socket is always closed, even after success, so the next start binds a fresh
                // one.
                close()
            }
        }
    }
}
