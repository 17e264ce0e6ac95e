// Stand-in for the Gradle command line: evaluates a folder's build.gradle in ProjectBuilder and runs tasks.
package dev.quarono.photon.host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.plugins.ide.idea.model.IdeaModel;
import org.gradle.testfixtures.ProjectBuilder;
import org.gradle.util.GradleVersion;
import org.jetbrains.gradle.ext.Application;
import org.jetbrains.gradle.ext.IdeaExtKt;

public class Host {
    static {
        try {
            linkGradleModules();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Project project = run(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        IdeaModel idea = project.getExtensions().getByType(IdeaModel.class);
        for (Application app : IdeaExtKt.getSettings(idea.getProject()).getRunConfigurations()) {
            System.out.println(app.getName() + ": " + app.getMainClass() + " in module " + app.getModuleName()
                    + ", working directory " + app.getWorkingDirectory() + ", JVM arguments " + app.getJvmArgs());
        }
        System.exit(0);
    }

    public static Project build(File dir) {
        dir = dir.getAbsoluteFile();
        // The Gradle user home is placed under the project's build folder, whereas the Gradle
        // command line defaults to the user's own Gradle home.
        Project project = ProjectBuilder.builder().withProjectDir(dir).withName(dir.getName())
                .withGradleUserHomeDir(new File(dir, "build/gradle-home")).build();
        // Offline mode is always on here, whereas the Gradle command line resolves online unless
        // it is given --offline.
        project.getGradle().getStartParameter().setOffline(true);
        return project;
    }

    // Like Gradle, runs build.gradle while the project is being evaluated.
    public static Project run(File dir, String... tasks) {
        Project project = build(dir);
        project.beforeEvaluate(p -> p.apply(Map.of("from", new File(p.getProjectDir(), "build.gradle"))));
        ((ProjectInternal) project).evaluate();
        for (String name : tasks) {
            Task task = project.getTasks().getByName(name);
            // Only the task's own actions run, so unlike Gradle, task dependencies, up-to-date
            // checks and onlyIf conditions are skipped.
            for (Action<? super Task> action : task.getActions()) {
                action.execute(task);
            }
        }
        return project;
    }

    // Gradle looks its modules up by jar name on java.class.path; all of them are inside the gradle-api jar.
    private static void linkGradleModules() throws Exception {
        Path api = Path.of(ProjectBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path libs = Files.createDirectories(Path.of("target", "gradle-modules").toAbsolutePath());
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        try (ZipFile zip = new ZipFile(api.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String module = entry.getName();
                if (!module.endsWith("-classpath.properties")) continue;
                Properties properties = new Properties();
                properties.load(zip.getInputStream(entry));
                List<String> jars = new ArrayList<>(List.of(properties.getProperty("runtime", "").split(",")));
                jars.add(module.replace("classpath.properties", GradleVersion.current().getVersion() + ".jar"));
                for (String jar : jars) {
                    if (jar.isEmpty()) continue;
                    Path link = libs.resolve(jar);
                    if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) Files.createSymbolicLink(link, api);
                    classPath.append(File.pathSeparator).append(link);
                }
            }
        }
        System.setProperty("java.class.path", classPath.toString());
    }
}
