/*
 * Abstract event loop with a lazily created first-in-first-out task queue and a reference count.
 * decrementRefCount calls shutdown, which does nothing unless overridden, once the count falls to
 * zero or below while shutdownOnIdle is set.
 */
package app.eventloop

import kotlinx.coroutines.internal.ArrayQueue

abstract class TaskEventLoop : EventLoopBase() {

    var refCount = 0L

    var shutdownOnIdle: Boolean = false

    /**
     * 任务队列
     */
    var taskQueue: ArrayQueue<Task<*>>? = null

    fun decrementRefCount() {
        // 计数保存在高 32 位，每次减一
        refCount -= 4294967296L
        // From 4294967296, one decrement gives 0 and may shut down.
        if (refCount > 0L) {
            return
        } else {
            if (shutdownOnIdle) {
                shutdown()
            }
        }
    }

    open fun shutdown() {

    }

    /**
     * 添加任务
     */
    fun enqueueTask(task: Task<*>) {

        if (taskQueue == null) {
            taskQueue = ArrayQueue<Task<*>>()
        }

        taskQueue!!.addLast(task)
    }

    /**
     * 取出并执行队首任务，队列为空时返回 false
     */
    fun processNextTask(): Boolean {
        val task = taskQueue?.removeFirstOrNull() ?: return false
        task.run()
        return true
    }
}
