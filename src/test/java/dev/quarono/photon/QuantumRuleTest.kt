/*
 * Checks the rule that a build declares exactly one quantum dependency: none or two fail with a
 * message, and one brings in the desktop artifact at the same version.
 */
package dev.quarono.photon

import dev.quarono.photon.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class QuantumRuleTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The rule's message may sit on a wrapped cause, so the messages of the whole cause chain are
     * collected, nulls included.
     */
    private fun failure(script: String): List<String?> {
        val error = assertThrows(Exception::class.java) { Host.run(tmp.app(script)) }
        return generateSequence<Throwable>(error) { it.cause }.map { it.message }.toList()
    }

    @Test
    fun noDependencyFails() {
        assertTrue(failure("").contains("No Quantum Voxel dependencies found, please add one!"))
    }

    @Test
    fun twoDependenciesFail() {
        val script = "dependencies {\n    quantum 'dev.quarono.quantum:desktop:0.1.0'\n    quantum 'dev.quarono.quantum:client:0.1.0'\n}"
        assertTrue(failure(script).contains("Too many Quantum Voxel dependencies found, please add only one!"))
    }

    @Test
    fun oneDependencyBringsDesktopAtItsVersion() {
        // A client dependency gets desktop added after it in the quantum configuration, while
        // quantumVoxel keeps pointing at client.
        val project = Host.run(tmp.app("dependencies { quantum 'dev.quarono.quantum:client:0.1.0' }"))

        assertEquals(
            listOf("client:0.1.0", "desktop:0.1.0"),
            project.configurations.getByName("quantum").dependencies.map { "${it.name}:${it.version}" }
        )
        assertEquals("client", project.photon.quantumVoxel.name)
    }
}
