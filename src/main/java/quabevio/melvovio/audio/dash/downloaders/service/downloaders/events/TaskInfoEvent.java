/*
 * Wraps a list of TaskInfo snapshots for posting; getTasks returns the same list instance that was
 * given to the constructor, not a copy.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;

import java.util.List;

public class TaskInfoEvent {
    public static String type = "TaskInfoEvent";
    private List<TaskInfo> list;

    public TaskInfoEvent(List<TaskInfo> list) {
        this.list = list;
    }

    public List<TaskInfo> getTasks() {
        return list;
    }
}
