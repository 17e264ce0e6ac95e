/*
 * Pairs an artifact's Maven coordinates and optional classifier with its file on disk.
 */
package dev.quarono.photon

import java.io.File

class Dep(
    val group: String,
    val name: String,
    val version: String,
    val extension: String,
    val classifier: String?,
    val file: File
)
