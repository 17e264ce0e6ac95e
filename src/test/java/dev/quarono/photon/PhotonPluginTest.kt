/*
 * Runs the plugin on a build.gradle written into a temporary folder, then checks the launch files
 * under build/photon, the IntelliJ run configurations kept in the idea-ext settings, and the
 * project version. The app helper defined here is also used by QuantumRuleTest and TasksTest.
 */
package dev.quarono.photon

import dev.quarono.photon.host.Host
import java.io.File
import org.gradle.plugins.ide.idea.model.IdeaModel
import org.jetbrains.gradle.ext.settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

fun TemporaryFolder.app(script: String): File {
    // The folder is returned in canonical form, and the paths built from it below are compared as
    // plain strings.
    val dir = newFolder().canonicalFile
    // Every script applies the plugin and lists only the local Maven repository, so the quantum
    // artifacts must already be installed there.
    File(dir, "build.gradle").writeText("apply plugin: 'dev.quarono.photon'\nrepositories { mavenLocal() }\n$script")
    return dir
}

class PhotonPluginTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun writesLaunchFilesAndRunConfigurations() {
        val dir = tmp.app("photon { projectVersion = '2.5' }\ndependencies { quantum 'dev.quarono.quantum:desktop:0.1.0' }")
        val project = Host.run(dir)

        val files = File(dir, "build/photon")
        assertTrue(File(files, "launch.cfg").readText().contains("log4j.configurationFile=$files/log4j.xml"))
        assertTrue(File(files, "log4j.xml").readText().contains("<Root level=\"all\">"))
        assertTrue(File(files, "classpath.txt").readText().endsWith("quantum/desktop/0.1.0/desktop-0.1.0.jar"))
        val launcher = "net.fabricmc.devlaunchinjector.Main"
        val runConfigurations = project.extensions.getByType(IdeaModel::class.java).project.settings.runConfigurations
        // Each run configuration's working directory must exist after the run, and any that does
        // not appears in this list and fails the check.
        assertEquals(listOf<String>(), runConfigurations.map { it.workingDirectory }.filter { !File(it).isDirectory })
        // Three configurations start through the dev launch injector, while the data run calls the
        // generator class directly.
        assertEquals(
            mapOf(
                "Quantum Voxel Client" to "$launcher in $dir/run/client/main/",
                "Quantum Voxel Client Alt" to "$launcher in $dir/run/client/alt/",
                "Quantum Voxel Data" to "dev.quarono.quantum.data.gen.DataGenerator in $dir/run/data/main/",
                "Quantum Voxel Server" to "$launcher in $dir/run/server/"
            ),
            runConfigurations.associate { it.name to "${it.mainClass} in ${it.workingDirectory}" }
        )
        assertEquals("2.5", project.version)
    }
}
