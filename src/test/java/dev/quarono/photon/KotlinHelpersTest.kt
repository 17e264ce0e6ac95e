/*
 * Checks the Kotlin-side helpers: a photon block sets extension fields, client and server give
 * dependency strings, and dependencies.quantum adds them, both expected in the implementation
 * configuration in declaration order.
 */
package dev.quarono.photon

import dev.quarono.photon.host.Host
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class KotlinHelpersTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun helpersWorkAsInAKotlinBuildScript() {
        // Host.build only creates the project, without reading a build.gradle or evaluating it, so
        // the plugin is applied by hand on the next line.
        val project = Host.build(tmp.newFolder())
        project.pluginManager.apply("dev.quarono.photon")

        project.photon {
            projectName = "Helpers"
            production = true
        }
        project.dependencies.quantum(project.client("0.1.0"))
        project.dependencies.quantum(project.server("0.2.0"))

        assertEquals("Helpers", project.photon.projectName)
        assertEquals(true, project.photon.production)
        assertEquals(
            listOf("dev.quarono.quantum:client:0.1.0", "dev.quarono.quantum:server:0.2.0"),
            project.configurations.getByName("implementation").dependencies.map { "${it.group}:${it.name}:${it.version}" }
        )
    }
}
