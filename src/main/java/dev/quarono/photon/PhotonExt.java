/*
 * Holds the values a build script sets in the photon block, which the tasks read through
 * UtilsKt.getPhoton.
 */
package dev.quarono.photon;

import java.io.File;

import org.gradle.api.artifacts.Dependency;

public class PhotonExt {
    public File runDirectory;
    public boolean production;
    public boolean verbose;
    public String projectName;
    public String projectVersion;
    public Dependency quantumVoxel;

    /**
     * For example, client("0.1.0") gives "dev.quarono.quantum:client:0.1.0", and server works the
     * same way.
     */
    public String client(String version) {
        return "dev.quarono.quantum:client:" + version;
    }

    public String server(String version) {
        return "dev.quarono.quantum:server:" + version;
    }
}
