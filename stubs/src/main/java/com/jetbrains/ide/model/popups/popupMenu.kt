// Stand-in for the IDE host: the protocol model of a popup menu shown to a client (Alt+Enter and the like).
package com.jetbrains.ide.model.popups

import com.jetbrains.ide.model.uiautomation.BeRichTextModel
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

class RdCustomizableIntentionActionProperties(
  val isShowIcon: Boolean,
  val isSelectable: Boolean,
  val isShowSubmenu: Boolean,
  val tooltipText: String?
)

open class RdPopupWindowContext
class RdDefaultPopupWindowContext : RdPopupWindowContext()

/** A preview of what a menu item would do. */
sealed class RdIntentionPreviewInfo
object RdIntentionPreviewEmpty : RdIntentionPreviewInfo()
class RdIntentionPreviewHtml(val html: String) : RdIntentionPreviewInfo()
class RdIntentionPreviewDiff(val fileName: String?, val originalText: String, val modifiedText: String) : RdIntentionPreviewInfo()

class RdPopupMenuModelItem(
  val id: Int,
  val icon: IconModel?,
  val selectedIcon: IconModel?,
  val text: BeRichTextModel,
  val shortcut: BeRichTextModel?,
  val actionId: String?,
  val tooltip: String?,
  val description: String?,
  val isSeparator: Boolean,
  val isEnabled: Boolean,
  val hasSubmenu: Boolean,
  val isToggled: Boolean,
  val children: List<RdPopupMenuModelItem>,
  val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?,
  val customizableProperties: RdCustomizableIntentionActionProperties?
)

class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val scrollOffset: Int)

/** Items set by the host; the client calls [executeItem] with an item's id (true: the menu may close). */
abstract class RdPopupMenuModelBase(val title: String?, val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean) {
  val items: IOptProperty<RdPopupMenuModelItems> = OptProperty()
  val executeItem: RdCall<Int, Boolean> = RdCall()
  val isPrepared: IProperty<Boolean> = Property(false)
}

class RdPopupSubmenuModel(title: String?, isSpeedSearchEnabled: Boolean, closeOnExecute: Boolean)
  : RdPopupMenuModelBase(title, isSpeedSearchEnabled, closeOnExecute)

/** The client asks for the submenu of item [expandedItem]; the host answers in [submenu]. */
class RdExpandSubmenuRequest(val expandedItem: Int) {
  val submenu: IOptProperty<RdPopupSubmenuModel> = OptProperty()
}

class RdPopupMenuModel(
  val headerItems: List<RdPopupMenuModelItem>,
  val context: RdPopupWindowContext,
  title: String?,
  isSpeedSearchEnabled: Boolean,
  closeOnExecute: Boolean
) : RdPopupMenuModelBase(title, isSpeedSearchEnabled, closeOnExecute) {
  val previewItem: RdCall<Int, RdIntentionPreviewInfo?> = RdCall()
  val expandSubmenu: IProperty<RdExpandSubmenuRequest?> = Property(null)
}
