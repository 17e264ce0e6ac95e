/*
 * Applies the java plugins before configuring the photon extension, and adds wrapped game
 * dependencies to the implementation configuration.
 */
package dev.quarono.photon

import org.gradle.api.Project
import org.gradle.api.artifacts.dsl.DependencyHandler

fun Project.photon(ext: PhotonExt.() -> Unit) {
    plugins.apply("java")
    plugins.apply("java-library")
    extensions.configure<PhotonExt>("photon") { ext(it) }
}

/**
 * Throws if no extension named photon is registered or it is not a PhotonExt.
 */
val Project.photon: PhotonExt
    get() = extensions.getByName("photon") as PhotonExt

fun DependencyHandler.quantum(dep: GameDependency) {
    add("implementation", dep.dep)
}
