/*
 * Writes the project's photon settings to build/photon/metadata.json as a small JSON object when
 * the task runs.
 */
package dev.quarono.photon.tasks;

import dev.quarono.photon.PhotonExt;
import dev.quarono.photon.UtilsKt;

import java.io.IOException;
import java.nio.file.Files;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class MetadataTask extends DefaultTask {
    @TaskAction
    public void writeMetadata() throws IOException {
        PhotonExt photon = UtilsKt.getPhoton(getProject());
        String json = "{\n"
                + "    \"name\": \"" + photon.projectName + "\",\n"
                + "    \"version\": \"" + photon.projectVersion + "\",\n"
                + "    \"production\": " + photon.production + ",\n"
                + "    \"quantumVoxel\": \"" + photon.quantumVoxel.getVersion() + "\"\n"
                + "}\n";
        // The folder is created first because Files.writeString makes no folders, and an existing
        // metadata.json is overwritten.
        getProject().mkdir("build/photon");
        Files.writeString(getProject().file("build/photon/metadata.json").toPath(), json);
    }
}
