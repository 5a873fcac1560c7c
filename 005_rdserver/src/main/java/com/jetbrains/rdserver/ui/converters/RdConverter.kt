package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.PluginDescriptor
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

/** Converts a Swing component of type [T] into a control of the remote UI model. */
interface RdConverter<T : Component> {
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}

/**
 * How a conversion follows changes: [componentChangeTrack] keeps the model in step with the component,
 * [modelChangeTrack] writes the client's changes back to the component (or to the one [modelChangeComponentProvider] gives),
 * between [beforeModelChange] and [afterModelChange]; [conversionContext] tells where the control goes.
 */
class TrackOptions(
  val session: ClientAppSession,
  val componentChangeTrack: Boolean = true,
  val modelChangeTrack: Boolean = componentChangeTrack,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val modelChangeComponentProvider: (() -> Component?)? = null,
  val conversionContext: BeConversionContext = BeConversionContext.DEFAULT
)

private const val CONVERTER_EP = "com.intellij.rdserver.beConverter"

/** The converter registered (`<rdserver.beConverter component=... implementation=.../>`) for the nearest class of this component. */
internal fun Component.findConverter(): RdConverter<Component>? {
  val entries = PluginDescriptor.entries(CONVERTER_EP)
  var type: Class<*>? = javaClass
  while (type != null) {
    val entry = entries.firstOrNull { it["component"] == type!!.name }
    if (entry != null) {
      @Suppress("UNCHECKED_CAST")
      return Class.forName(entry["implementation"]!!).getDeclaredConstructor().newInstance() as RdConverter<Component>
    }
    type = type.superclass
  }
  return null
}

/** This component as a control of the remote UI model, by the converter registered for it. */
fun Component.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  val converter = findConverter() ?: throw IllegalArgumentException("No converter for ${javaClass.name}")
  return converter.convert(this, trackOptions, lifetime)
}
