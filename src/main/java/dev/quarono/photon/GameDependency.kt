/*
 * Wraps the strings returned by the photon extension's client or server calls as game
 * dependencies.
 */
@file:JvmName("GameDependencyKt")

package dev.quarono.photon

import org.gradle.api.Project

class GameDependency(internal val dep: String)

fun Project.client(dep: String) = GameDependency(photon.client(dep))
fun Project.server(dep: String) = GameDependency(photon.server(dep))
