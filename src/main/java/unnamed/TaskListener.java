/*
 * Receives a task and a status code once that task finishes.
 */
package unnamed;

public interface TaskListener extends Listener {
    void onTaskFinished(Task task, int statusCode);
}
