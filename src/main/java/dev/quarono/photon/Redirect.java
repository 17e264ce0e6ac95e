/*
 * Passes the project to the Kotlin top-level function that prepares the IDEA setup.
 */
package dev.quarono.photon;

import dev.quarono.photon.prepare.IdeaPrepareKt;

import org.gradle.api.Project;

public class Redirect {
    public static void redirectIdea(Project project) {
        IdeaPrepareKt.prepareIdea(project);
    }
}
