/*
 * A named unit of work, run by doTask with a CancelToken.
 */
package unnamed;

public interface Task extends Listener {
    String TaskName();

    void doTask(CancelToken cancelToken);
}
