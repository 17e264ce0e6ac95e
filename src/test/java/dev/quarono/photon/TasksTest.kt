/*
 * Runs the prepareRun and metadata tasks against one shared script and checks the folder and the
 * JSON file they leave on disk.
 */
package dev.quarono.photon

import dev.quarono.photon.host.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class TasksTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val script = """
        photon {
            projectName = 'Tasks App'
            projectVersion = '3.1'
            production = true
            runDirectory = file('play')
        }
        dependencies { quantum 'dev.quarono.quantum:desktop:0.1.0' }
    """

    @Test
    fun prepareRunCreatesTheRunDirectory() {
        val dir = tmp.app(script)
        Host.run(dir, "prepareRun")

        assertTrue(File(dir, "play").isDirectory)
    }

    @Test
    fun metadataWritesTheAppsValues() {
        val dir = tmp.app(script)
        // Host.run executes only the named tasks' actions, in the given order, so clean runs
        // before metadata. The expected quantumVoxel value is the desktop dependency's version,
        // and the text ends with a newline.
        Host.run(dir, "clean", "metadata")

        assertEquals(
            "{\n    \"name\": \"Tasks App\",\n    \"version\": \"3.1\",\n    \"production\": true,\n    \"quantumVoxel\": \"0.1.0\"\n}\n",
            File(dir, "build/photon/metadata.json").readText()
        )
    }
}
