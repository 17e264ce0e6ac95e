/*
 * Kinds of project the plugin can be told a project is.
 */
package dev.quarono.photon;

public enum ProjectType {
    Client,
    Common,
    Server,
    Android,
    Ios,
    Desktop,
    Web,
    Gameprovider
}
