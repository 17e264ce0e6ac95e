/*
 * Gradle plugin that applies the Java, library and IDE plugins, declares repositories, and adds a
 * "photon" extension and a "quantum" dependency configuration. After evaluation it requires
 * exactly one quantum dependency, adds the matching desktop artifact and sets every project's
 * version. It also registers a metadata task that waits on all Jar tasks, plus a "prepareRun"
 * task.
 */
package dev.quarono.photon;

import dev.quarono.photon.tasks.MetadataTask;
import dev.quarono.photon.tasks.PrepareRunTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.gradle.api.GradleException;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ModuleVersionIdentifier;
import org.gradle.api.tasks.TaskProvider;
import org.gradle.api.tasks.bundling.Zip;
import org.gradle.jvm.tasks.Jar;

@SuppressWarnings("all")
public class PhotonPlugin implements Plugin<Project> {
    /**
     * Static, so it holds the extension from the most recent apply call; the afterEvaluate
     * callbacks and helper methods read it from here.
     */
    private static PhotonExt extension;

    @Override
    public void apply(Project project) {
        project.getPlugins().apply("java");
        // The java-library plugin provides the "api" configuration that the quantum configuration
        // is wired into further down.
        project.getPlugins().apply("java-library");
        project.getPlugins().apply("idea");

        project.getRootProject().getPlugins().apply("org.jetbrains.gradle.plugin.idea-ext");

        extension = project.getExtensions().create("photon", PhotonExt.class);
        // Default run directory, resolved against the project directory, set before the build
        // script can override it.
        extension.runDirectory = project.file("run");

        // Gradle runs afterEvaluate actions in registration order, so this runs before the quantum
        // dependency check registered below.
        project.afterEvaluate(p -> evaluateAfter(p));

        project.getRepositories().mavenCentral();
        project.getRepositories().google();
        project.getRepositories().maven(m -> m.setUrl("https://gitlab.example/api/v4/groups/1000/-/packages/maven"));
        project.getRepositories().maven(m -> m.setUrl("https://maven.fabricmc.net/"));
        project.getRepositories().maven(m -> m.setUrl("https://oss.sonatype.org/content/repositories/releases"));
        project.getRepositories().maven(m -> m.setUrl("https://oss.sonatype.org/content/repositories/snapshots"));
        project.getRepositories().maven(m -> m.setUrl("https://repo.glaremasters.me/repository/public/"));
        project.getRepositories().maven(m -> {
            m.setName("JitPack");
            m.setUrl("https://jitpack.io");
            // Keeps these two groups from being looked up in this repository.
            m.content(content -> {
                content.excludeGroup("dev.quarono.quantum");
                content.excludeGroup("dev.quarono.photon");
            });
        });


        project.getConfigurations().create("quantum");

        project.getConfigurations().named("quantum").configure(configuration -> {
            // Making api and implementation extend quantum puts its dependencies on the compile
            // and runtime classpaths and exposes them to consumers.
            project.getConfigurations().named("api").get().extendsFrom(configuration);
            project.getConfigurations().named("implementation").get().extendsFrom(configuration);
            // Resolvable but not consumable: it only gathers dependencies and is not published as
            // a variant.
            configuration.setCanBeConsumed(false);
            configuration.setCanBeResolved(true);
        });

        project.afterEvaluate(p -> {
            var config = project.getConfigurations().named("quantum").get();
            // The count covers only what the build script declared, because the desktop artifact
            // is added after both checks.
            if (config.getDependencies().isEmpty()) {
                throw new GradleException("No Quantum Voxel dependencies found, please add one!");
            }

            if (config.getDependencies().size() > 1) {
                throw new GradleException("Too many Quantum Voxel dependencies found, please add only one!");
            }

            // For a declared version such as 1.2, this adds dev.quarono.quantum:desktop:1.2 to the
            // same configuration.
            project.getDependencies().add("quantum", "dev.quarono.quantum:desktop:" + config.getDependencies().stream().toList().get(0).getVersion());

            // Stores the first element of the dependency set, which is read again after the
            // desktop artifact was added.
            extension.quantumVoxel = config.getDependencies().stream().toList().get(0);
        });

        Redirect.redirectIdea(project);

        project.getTasks().register("prepareRun", PrepareRunTask.class);
    }

    private void evaluateAfter(Project project) {
        if (!extension.production) {
            System.out.println("WARNING: App " + extension.projectName + " is in developer mode.");
        }

        // getAllprojects includes this project as well as every subproject.
        project.getAllprojects().forEach(it -> it.setVersion(extension.projectVersion));

        TaskProvider<MetadataTask> metadataTask = project.getTasks().register("metadata", MetadataTask.class);

        for (Project subproject : project.getAllprojects()) {
            // configureEach is lazy, so Jar tasks created later in any project also become
            // dependencies of the metadata task.
            subproject.getTasks().withType(Jar.class).configureEach(jar -> {
                metadataTask.configure(task -> {
                    task.dependsOn(jar);
                });
            });
        }
    }

    /**
     * Resolves the configuration and turns each artifact into a Dep with its coordinates,
     * extension, classifier and file. A configuration that cannot be resolved throws instead of
     * returning an empty list.
     */
    private List<Dep> getDependencies(Configuration conf) {
        List<Dep> dependencies = new ArrayList<>();

        if (conf.isCanBeResolved()) {
            conf.getResolvedConfiguration().getResolvedArtifacts().forEach(at -> {
                ModuleVersionIdentifier dep = at.getModuleVersion().getId();
                dependencies.add(new Dep(dep.getGroup(), dep.getName(), dep.getVersion(), at.getExtension(), at.getClassifier(), at.getFile()));
            });
        } else {
            throw new GradleException("Pack config can't be resolved!");
        }

        return dependencies;
    }

    private String getLibraryName(Dep dep, File file, Zip zip) {
        String name;
        // A classifier that is null, or the literal text "null", counts as absent. For example,
        // name x, version 1.0 and extension jar give "x-1.0.jar".
        if (dep.getClassifier() == null || dep.getClassifier().equals("null")) {
            name = dep.getName() + "-" + dep.getVersion() + "." + dep.getExtension();
        } else {
            name = dep.getName() + "-" + dep.getVersion() + "-" + dep.getClassifier() + "." + dep.getExtension();
        }

        // Dots in the group become folders. Group a.b with name x goes to "libraries/a/b/x".
        String dest = "libraries/" + dep.getGroup().replaceAll("\\.", "/") + "/" + dep.getName();

        if (extension.verbose) {
            System.out.println("Adding \"" + file.getName() + "\" to \"" + dest + "\"");
        }

        // The file keeps its own name inside the zip; the computed name is only returned.
        zip.from(file, spec -> spec.into(dest));
        return name;
    }
}
