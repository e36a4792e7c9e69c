package com.daltevex.common.timer

import com.daltevex.common.collection.CollectionFactory
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask

interface CPTimerListener {
    fun timerTriggered()
}

/**
 * Tells its listeners once the delay has passed since the last restart, on the timer's own
 * thread; a restart before then starts the delay again.
 */
class CPTimer(private val delayMillis: Long) {

    /**
     * A daemon thread, so a pending trigger does not keep the JVM alive.
     */
    private val timer = Timer(true)
    private var task: TimerTask? = null
    private val listeners = CollectionFactory.copyOnWriteArrayList<CPTimerListener>()

    @Synchronized
    fun restart() {
        task?.cancel()
        // A listener that throws ends the timer's thread, after which schedule throws
        // IllegalStateException.
        task = timerTask { listeners.forEach { it.timerTriggered() } }.also { timer.schedule(it, delayMillis) }
    }

    fun addTimerListener(listener: CPTimerListener) {
        listeners.add(listener)
    }

    fun removeTimerListener(listener: CPTimerListener) {
        listeners.remove(listener)
    }
}
