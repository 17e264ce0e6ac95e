// Stand-in for gradle-idea-ext: keeps the IntelliJ run configurations that a build declares.
package org.jetbrains.gradle.ext

import org.gradle.api.Named
import org.gradle.api.Plugin
import org.gradle.api.PolymorphicDomainObjectContainer
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware
import org.gradle.plugins.ide.idea.model.IdeaModel
import org.gradle.plugins.ide.idea.model.IdeaProject

class IdeaExtPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        project.plugins.apply("idea")
        val ideaProject = project.extensions.getByType(IdeaModel::class.java).project
        (ideaProject as ExtensionAware).extensions.add("settings", ProjectSettings(project))
    }
}

class ProjectSettings(project: Project) {
    val runConfigurations = project.objects.polymorphicDomainObjectContainer(Application::class.java)

    init {
        // Only Application is registered here, whereas the gradle-idea-ext container also accepts
        // other run configuration kinds, such as JUnit and Gradle runs.
        runConfigurations.registerFactory(Application::class.java) { Application(it) }
    }
}

class Application(private val name: String) : Named {
    var jvmArgs: String? = null
    var mainClass: String? = null
    var moduleName: String? = null
    var workingDirectory: String? = null
    var programParameters: String? = null

    override fun getName() = name
}

val IdeaProject.settings: ProjectSettings
    get() = (this as ExtensionAware).extensions.getByType(ProjectSettings::class.java)

fun ProjectSettings.runConfigurations(configure: PolymorphicDomainObjectContainer<Application>.() -> Unit) =
    runConfigurations.configure()
