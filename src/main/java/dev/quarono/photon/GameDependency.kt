package dev.quarono.photon

class GameDependency(internal val dep: String)
