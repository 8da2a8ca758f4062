/*
 * start works under a lock on the system properties. Only the first caller runs launch, which
 * waits until the port accepts connections. Every caller then writes the address to PrefStore, so
 * tests that run in any order all get it.
 */
package com.garmedor.translatelib

import android.content.Context
import com.garmedor.translatelib.util.PrefStore
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * Starts the stand-in translation server (stubs/translate-server/server.py) once per JVM on a free
 * loopback port and points the library's address setting at it.
 */
object TestServer {
    private const val PROPERTY = "translate.server"

    fun start(context: Context) {
        // A system property, so that every Robolectric sandbox in this JVM shares the one server.
        val address = synchronized(System.getProperties()) {
            System.getProperty(PROPERTY) ?: launch().also { System.setProperty(PROPERTY, it) }
        }
        PrefStore.putString(context, TranslateClient.SERVER_KEY, address)
    }

    private fun launch(): String {
        // Port 0 lets the OS pick a free port. The socket is closed at once so the script can bind
        // that port.
        val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        // These paths are relative to the working directory, so the tests must run from the
        // directory that holds stubs and target.
        val script = File("stubs/translate-server/server.py").absoluteFile
        val log = File("target/translate-server.log").absoluteFile
        log.parentFile.mkdirs()
        val process = ProcessBuilder("python3", script.path, port.toString())
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
            .start()
        // Kills the child process when the JVM exits, so it does not outlive the test run.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                return "http://127.0.0.1:$port"
            } catch (e: IOException) {
                // Gives up at once if the script has exited, and otherwise after 15 s of retries
                // every 100 ms.
                if (!process.isAlive || System.currentTimeMillis() > deadline) {
                    throw IllegalStateException("translate stand-in did not start, see $log", e)
                }
                Thread.sleep(100)
            }
        }
    }
}
