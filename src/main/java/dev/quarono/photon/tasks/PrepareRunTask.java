/*
 * Creates the run directory set on the photon extension, along with any missing parent folders.
 */
package dev.quarono.photon.tasks;

import dev.quarono.photon.UtilsKt;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class PrepareRunTask extends DefaultTask {
    @TaskAction
    public void prepareRun() {
        getProject().mkdir(UtilsKt.getPhoton(getProject()).runDirectory);
    }
}
