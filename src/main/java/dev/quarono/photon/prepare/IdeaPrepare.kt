/*
 * Configures IntelliJ IDEA through Gradle so modules download sources and Javadoc and, once the
 * project is evaluated, a set of support files and four run configurations (client, data,
 * alternate client, server) are created. prepareIdea looks up the root project's "idea" extension
 * and hands its project settings to setupIdea, passing the same project as both project and
 * dependency. setupIdea defers its work to afterEvaluate, creates the run directories, and writes
 * log4j.xml, launch.cfg and classpath.txt under build/photon. It then registers the run
 * configurations, whose JVM arguments point at launch.cfg, and applyModuleName picks the IDEA
 * module each one runs in.
 */
package dev.quarono.photon.prepare

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import org.gradle.api.Project
import org.gradle.plugins.ide.idea.model.IdeaModel
import org.jetbrains.gradle.ext.Application
import org.jetbrains.gradle.ext.ProjectSettings
import org.jetbrains.gradle.ext.runConfigurations
import org.jetbrains.gradle.ext.settings

fun Project.prepareIdea() {
    // The cast to a non-null IdeaModel throws if the root project has no extension named "idea",
    // so the idea plugin must be applied to the root project before this runs.
    val ideaModel = rootProject.extensions.findByName("idea") as IdeaModel
    ideaModel.module {
        it.isDownloadSources = true
        it.isDownloadJavadoc = true
    }

    // this@prepareIdea is passed twice, so project and dependency are the same project here.
    ideaModel.project { proj ->
        setupIdea(proj.settings, this@prepareIdea, this@prepareIdea)
    }
}

/**
 * Module names are built from the root project's name: for root "quantum", the root project gives
 * "quantum.main" and a subproject named "client" gives "quantum.client.main".
 */
private fun applyModuleName(app: Application, project: Project, dependency: Project) {
    if (dependency.path == ":") {
        app.moduleName = "${project.rootProject.name}.main"
        return
    }

    app.moduleName = "${project.rootProject.name}.${dependency.name}.main"
}

private fun setupIdea(
    projectSettings: ProjectSettings,
    project: Project,
    dependency: Project
) {
    // The root project gets run configurations without a project suffix
    var name: String? = "(${project.path})"
    // Example: path ":core" gives the suffix "(:core)", while the root path ":" gives "(:)", which
    // becomes null.
    if (name == "(:)") name = null
    // Deferring to afterEvaluate lets the dependency finish configuring before runtimeClasspath is
    // resolved below; every call to setupIdea adds another listener.
    dependency.afterEvaluate {
        // build/photon must exist before the three Files.writeString calls below, because the
        // CREATE option makes the file but not its parent directories.
        project.mkdir("${dependency.projectDir}/build/photon");

        project.mkdir("${dependency.projectDir}/run");
        project.mkdir("${dependency.projectDir}/run/client");
        project.mkdir("${dependency.projectDir}/run/client/alt");
        project.mkdir("${dependency.projectDir}/run/client/main");
        project.mkdir("${dependency.projectDir}/run/server");
        project.mkdir("${dependency.projectDir}/run/data/main");

        val pathSep = File.pathSeparator

        val devLibsConfig = dependency.configurations.getByName("runtimeClasspath")
        val files = devLibsConfig.getFiles()

        // Entries are joined with the platform path separator, so a.jar and b.jar become
        // "a.jar:b.jar" on Linux and macOS and "a.jar;b.jar" on Windows.
        val classPath = files.asSequence().filter { it != null }.map { it.path }.joinToString(pathSep)

        // trimIndent drops the blank first line of the raw string, which keeps the XML declaration
        // at the very start of the written file, where XML requires it.
        val log4jConfig = """
<?xml version="1.0" encoding="UTF-8"?>
<Configuration>
    <Appenders>
        <!--=========================-->
        <!--     Console logging     -->
        <!--=========================-->
        <Console name="SysOut" target="SYSTEM_OUT">
            <PatternLayout
                    pattern="%style{[%d{HH:mm:ss}]}{blue} %highlight{[%t/%level]}{FATAL=red, ERROR=red, WARN=yellow, INFO=green, DEBUG=darkGray, TRACE=blue} %style{(%logger{1}/%marker{1})}{cyan} %highlight{%msg%n}{FATAL=red, ERROR=red, WARN=normal, INFO=normal, DEBUG=normal, TRACE=normal}"
                    disableAnsi="false"/>
        </Console>

        <JTextAreaAppender name="jtextarea-log" maxLines="100">
            <PatternLayout>
                <pattern>[%d{HH:mm:ss}] [%t/%level] (%logger) %msg%n</pattern>
            </PatternLayout>
        </JTextAreaAppender>
        <!--=======================-->
        <!--    Normal log file    -->
        <!--=======================-->
        <RollingRandomAccessFile name="LatestFile" fileName="logs/latest.log"
                                 filePattern="logs/%d{yyyy-MM-dd}-%i.log.gz">
            <PatternLayout pattern="[%d{HH:mm:ss}] [%t/%level] (%logger) %msg%n"/>
            <Policies>
                <TimeBasedTriggeringPolicy/>
                <OnStartupTriggeringPolicy/>
            </Policies>
        </RollingRandomAccessFile>

        <!--======================-->
        <!--    Debug log file    -->
        <!--======================-->
        <RollingRandomAccessFile name="DebugFile" fileName="logs/debug.log" filePattern="logs/debug-%i.log.gz">
            <PatternLayout pattern="[%d{HH:mm:ss}] [%t/%level] (%logger) %msg%n"/>

            <!--========================-->
            <!--    Keep 7 files max    -->
            <!--========================-->
            <DefaultRolloverStrategy max="7" fileIndex="min"/>
            <Policies>
                <SizeBasedTriggeringPolicy size="200MB"/>
                <OnStartupTriggeringPolicy/>
            </Policies>
        </RollingRandomAccessFile>
    </Appenders>
    <Loggers>
        <!--======================-->
        <!--    Logging levels    -->
        <!--======================-->
        <Logger name="io.netty" level="WARN"/>
        <Root level="all">
            <AppenderRef ref="SysOut" level="TRACE"/>
            <AppenderRef ref="LatestFile" level="INFO"/>
            <AppenderRef ref="DebugFile" level="TRACE"/>
        </Root>
    </Loggers>
</Configuration>""".trimIndent()
    val log4jFile = project.file("${dependency.projectDir}/build/photon/log4j.xml")
    // CREATE with TRUNCATE_EXISTING overwrites the file on every evaluation, so edits made to it
    // by hand do not survive.
    Files.writeString(
        log4jFile.toPath(), log4jConfig,
        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE
    )
    // log4j.configurationFile points at the log4j.xml written just above, using the same absolute
    // path.
    val conf = """
commonProperties
  fabric.development=true
  log4j2.formatMsgNoLookups=true
  fabric.log.disableAnsi=false
  fabric.skipMcProvider=true
  fabric.zipfs.use_temp_file=false
  log4j.configurationFile=${dependency.projectDir}/build/photon/log4j.xml
    """.trimIndent()

    // This file's path is handed to the JVM through -Dfabric.dli.config in defaultJvmArgs.
    val launchFile = project.file("${dependency.projectDir}/build/photon/launch.cfg")
    Files.writeString(
        launchFile.toPath(), conf,
        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE
    )

    // classPath is written as a single line with no trailing newline; if runtimeClasspath is
    // empty, the file is empty.
    val cpFile = project.file("${dependency.projectDir}/build/photon/classpath.txt")
    Files.writeString(
        cpFile.toPath(), classPath,
        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE
    )

    val os = System.getProperty("os.name")
    // -Xmx4g caps the heap of every run configuration at 4 GB.
    var defaultJvmArgs = "-Xmx4g -Dfabric.dli.config=${launchFile.path}"
    // macOS needs the main thread for the windowing system
    if (os.lowercase().startsWith("mac")) defaultJvmArgs += " -XstartOnFirstThread"

        // Four Application configurations are created, and each one gets the project suffix only
        // when name is not null.
        projectSettings.runConfigurations {
            val clientApp = this.create(
                if (name != null) "Quantum Voxel Client $name" else "Quantum Voxel Client",
                Application::class.java
            )
            clientApp.jvmArgs =
                "$defaultJvmArgs -Dfabric.dli.env=CLIENT -Dfabric.dli.main=net.fabricmc.loader.impl.launch.knot.KnotClient"
            clientApp.mainClass = "net.fabricmc.devlaunchinjector.Main"
            applyModuleName(clientApp, project, dependency)
            clientApp.workingDirectory = "${project.projectDir}/run/client/main/"
            clientApp.programParameters = "--gameDir=."

            // Shares the client's JVM arguments but starts DataGenerator directly instead of the
            // injector main class used by the other three.
            val dataApp = this.create(
                if (name != null) "Quantum Voxel Data $name" else "Quantum Voxel Data",
                Application::class.java
            )
            dataApp.jvmArgs =
                "$defaultJvmArgs -Dfabric.dli.env=CLIENT -Dfabric.dli.main=net.fabricmc.loader.impl.launch.knot.KnotClient"
            dataApp.mainClass = "dev.quarono.quantum.data.gen.DataGenerator"
            applyModuleName(dataApp, project, dependency)
            dataApp.workingDirectory = "${project.projectDir}/run/data/main/"
            dataApp.programParameters = "--gameDir=."

            // A separate working directory, run/client/alt, gives this second client its own game
            // directory, because --gameDir=. resolves against the working directory.
            val clientCloneApp = this.create(
                if (name != null) "Quantum Voxel Client Alt $name" else "Quantum Voxel Client Alt",
                Application::class.java
            )
            clientCloneApp.jvmArgs =
                "$defaultJvmArgs -Dfabric.dli.env=CLIENT -Dfabric.dli.main=net.fabricmc.loader.impl.launch.knot.KnotClient"
            clientCloneApp.mainClass = "net.fabricmc.devlaunchinjector.Main"
            applyModuleName(clientCloneApp, project, dependency)
            clientCloneApp.workingDirectory = "${project.projectDir}/run/client/alt/"
            clientCloneApp.programParameters = "--gameDir=."

            val serverApp = this.create(
                if (name != null) "Quantum Voxel Server $name" else "Quantum Voxel Server",
                Application::class.java
            )
            // Unlike the three client-side configurations, this one sets the environment to SERVER
            // and names KnotServer as the main class.
            serverApp.jvmArgs =
                "$defaultJvmArgs -Dfabric.dli.env=SERVER -Dfabric.dli.main=net.fabricmc.loader.impl.launch.knot.KnotServer"
            serverApp.mainClass = "net.fabricmc.devlaunchinjector.Main"
            applyModuleName(serverApp, project, dependency)
            serverApp.workingDirectory = "${project.projectDir}/run/server/"
            serverApp.programParameters = "--gameDir=."
        }
    }
}
