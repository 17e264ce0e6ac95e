/*
 * Per-project settings: a project type, null until set, and a supplier of tasks for jar work.
 */
package dev.quarono.photon;

import java.util.List;
import java.util.function.Supplier;

import org.gradle.api.Task;

public class ProjectConfigExt {
    private ProjectType type = null;
    /**
     * The default supplier returns an empty list.
     */
    private Supplier<List<Task>> jarDependTasks = List::of;

    public ProjectType getType() {
        return type;
    }

    public void setType(ProjectType type) {
        this.type = type;
    }

    public Supplier<List<Task>> getJarDependTasks() {
        return jarDependTasks;
    }

    public void setJarDependTasks(Supplier<List<Task>> jarDependTasks) {
        this.jarDependTasks = jarDependTasks;
    }
}
