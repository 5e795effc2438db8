/*
 * Adds each service to items before starting it, so a service whose start fails stays listed.
 */
package app.lifecycle

class TaskQueue(
    val items: MutableList<GuardedService>
) {
    suspend fun enqueue(task: GuardedService): GuardedService {
        items.add(task)
        task.startGuarded()
        return task
    }
}
