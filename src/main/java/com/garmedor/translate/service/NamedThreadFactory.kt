/*
 * Creates threads through the JDK's default factory and renames each one to the base name plus a
 * running number, so executor threads can be told apart in logs and thread dumps. The counter is
 * atomic, so concurrent calls never get the same number.
 */
package com.garmedor.translate.service

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val mBaseName: String) : ThreadFactory {
    private val threadCounter = AtomicInteger(0)
    private val defaultFactory = Executors.defaultThreadFactory()

    override fun newThread(runnable: Runnable): Thread {
        return defaultFactory.newThread(runnable).apply {
            // Numbering starts at 0: a base name of worker gives worker-0, then worker-1, and so
            // on.
            name = "$mBaseName-${threadCounter.getAndIncrement()}"
        }
    }
}
