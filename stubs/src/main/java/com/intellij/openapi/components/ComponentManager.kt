// Stand-in for the IDE host: a container that creates its services on first request and keeps them.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

interface ComponentManager {
  fun <T : Any> getService(serviceClass: Class<T>): T
  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T?
}

/** Marks a class that the container creates as a service without a descriptor entry. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

abstract class ComponentManagerImpl : ComponentManager, Disposable {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  /**
   * Every service created here gets this one scope, unlike the IDE, which gives each service its
   * own child scope. Cancelling it in dispose therefore stops the coroutines of all services
   * together.
   */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
  @Volatile
  protected var disposed = false

  /** The descriptor tag of this container's services: applicationService or projectService. */
  protected abstract fun serviceLevel(): String

  /** A constructor argument of [type] that this container hands to the services it creates. */
  protected open fun constructorArgument(type: Class<*>): Any? = null

  override fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = serviceClass.cast(services[serviceClass])

  override fun <T : Any> getService(serviceClass: Class<T>): T {
    check(!disposed) { "Container is disposed" }
    services[serviceClass]?.let { return serviceClass.cast(it) }
    synchronized(this) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val created = serviceClass.cast(create(implementationOf(serviceClass)))
      services[serviceClass] = created
      if (created is Disposable) Disposer.register(this, created)
      return created
    }
  }

  private fun implementationOf(serviceClass: Class<*>): Class<*> {
    val entry = PluginDescriptor.entries("com.intellij.${serviceLevel()}").firstOrNull {
      (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name
    }
    if (entry != null) return Class.forName(entry["serviceImplementation"], true, serviceClass.classLoader)
    require(!serviceClass.isInterface && !Modifier.isAbstract(serviceClass.modifiers)) {
      "No implementation registered for ${serviceClass.name}"
    }
    return serviceClass
  }

  private fun create(implementation: Class<*>): Any {
    val constructor = implementation.declaredConstructors.sortedBy { it.parameterCount }.first { c ->
      c.parameterTypes.all { it == CoroutineScope::class.java || constructorArgument(it) != null }
    }
    constructor.isAccessible = true
    val arguments = constructor.parameterTypes.map {
      if (it == CoroutineScope::class.java) coroutineScope else constructorArgument(it)
    }
    return constructor.newInstance(*arguments.toTypedArray())
  }

  override fun dispose() {
    disposed = true
    coroutineScope.cancel()
  }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getServiceIfCreated(T::class.java)
inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)
/**
 * The IDE's serviceAsync can suspend while the service is being set up. Both variants in this stub
 * instead just call getService synchronously on the caller's thread.
 */
suspend inline fun <reified T : Any> serviceAsync(): T = service<T>()
suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = getService(T::class.java)
