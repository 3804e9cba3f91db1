/*
 * Runs tasks on one shared cached pool of daemon threads named "cg-pool", and can hand a
 * completion or a result to CGApp's handler afterwards. execute posts done even when the task
 * throws. executeNamed wraps a task so the thread carries the given name during the run. runAsync
 * passes the callable's return value to a ResultCallback.
 */
package app.core.common.thread

import app.concurrent.ResultCallback
import com.netease.android.cloudgame.application.CGApp
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's background pool. A task runs on a pool thread; its `done` runnable, when given,
 * is then posted to the main thread.
 */
object ThreadPool {

    /**
     * A cached pool makes threads as needed and reuses idle ones; being daemon threads, they do
     * not keep the JVM alive.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "cg-pool").apply { isDaemon = true }
    }

    /**
     * Returns the object itself, exposed to Java as the static ThreadPool.getInstance().
     */
    @JvmStatic
    val instance: ThreadPool get() = this

    @JvmStatic
    fun execute(task: Runnable, done: Runnable?) {
        executor.execute {
            try {
                task.run()
            } finally {
                // In finally, so done is posted even when task throws; the exception still
                // propagates on the pool thread afterwards.
                if (done != null) CGApp.getHandler().post(done)
            }
        }
    }

    /** As execute, with the pool thread named after the task while it runs. */
    @JvmStatic
    fun execute(name: String, task: Runnable, done: Runnable?) = executeNamed(name, task, done)

    @JvmStatic
    fun executeNamed(name: String, task: Runnable, done: Runnable?) {
        execute(Runnable {
            val thread = Thread.currentThread()
            // The old name is restored afterwards because pool threads are reused, and later tasks
            // would otherwise run under this name.
            val old = thread.name
            thread.name = name
            try {
                task.run()
            } finally {
                thread.name = old
            }
        }, done)
    }

    /** Runs `work` on the pool and hands its result to `done` on the main thread. */
    @JvmStatic
    fun runAsync(work: Callable<*>, done: ResultCallback) {
        executor.execute {
            // If call() throws, nothing is posted and done is never called.
            val result = work.call()
            CGApp.getHandler().post { done.onResult(result) }
        }
    }
}
