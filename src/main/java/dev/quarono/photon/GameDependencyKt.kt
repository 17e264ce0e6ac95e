@file:JvmName("GameDependencyKt")

package dev.quarono.photon

import org.gradle.api.Project

fun Project.client(dep: String) = GameDependency(photon.client(dep))
fun Project.server(dep: String) = GameDependency(photon.server(dep))
