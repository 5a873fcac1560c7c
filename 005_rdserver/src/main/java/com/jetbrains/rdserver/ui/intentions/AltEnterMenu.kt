/*
 * Builds the remote popup-menu model for the Alt+Enter intention list and answers the client's
 * execute, preview and submenu-expand requests for it. createModel turns cached intentions into
 * numbered menu items and records each number in itemsById and actionsById. It then wires the
 * model's signals to executeItem and previewItem, which find the action again by that number.
 * Submenus are built only when the client asks to expand an item; that item's option actions get
 * new numbers in the same maps. A companion string table, decoded on demand by decryptString,
 * supplies the debug and trace log texts.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import javax.swing.Icon

/**
 * Each instance serves one editor in one project session, and its id maps keep every item
 * converted by any model it creates.
 */
class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {

  companion object {
    /**
     * Two parallel 19-slot arrays: unpackStrings fills the raw entries, and decryptString caches
     * each decoded result at the same slot index.
     */
    private val encryptedStrings = arrayOfNulls<String>(19)
    private val decryptedStrings = arrayOfNulls<String>(19)

    init {
      // The second call starts at the slot count returned by the first, so both packed tables fill
      // one array without overlapping.
      val count = unpackStrings("", 7, 106, 0)
      unpackStrings("", 31, 21, count)
    }

    // Splits a length-prefixed packed table into its entries and removes the per-character XOR layer.
    private fun unpackStrings(packed: String, firstLength: Int, mask: Int, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        // The first entry's length is passed in; each later entry's length is the character that
        // comes just before it.
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          // The per-character key is mask XOR a salt picked by position modulo 7, so the same
          // character turns into different values at different positions.
          val salt = when (index % 7) {
            0 -> 46; 1 -> 112; 2 -> 32; 3 -> 59; 4 -> 50; 5 -> 31
            else -> 21
          }
          chars[index] = (chars[index].code xor (mask xor salt)).toChar()
        }
        encryptedStrings[count++] = String(chars).intern()
        offset += length
        // Returns the next free slot once the offset reaches the end of the packed text.
        if (offset >= packed.length) return count
        length = packed[offset].code
        offset++
      }
    }

    /**
     * Fixed byte lookup used to derive the starting shift; decryptString only passes values masked
     * to 0..255, so input 255 takes the else branch.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 253; 1 -> 62; 2 -> 35; 3 -> 152; 4 -> 150; 5 -> 52; 6 -> 46; 7 -> 71; 8 -> 245; 9 -> 240
      10 -> 111; 11 -> 36; 12 -> 171; 13 -> 64; 14 -> 99; 15 -> 216; 16 -> 178; 17 -> 157; 18 -> 172; 19 -> 88
      20 -> 155; 21 -> 138; 22 -> 185; 23 -> 168; 24 -> 222; 25 -> 163; 26 -> 134; 27 -> 59; 28 -> 17; 29 -> 110
      30 -> 186; 31 -> 12; 32 -> 125; 33 -> 209; 34 -> 25; 35 -> 221; 36 -> 16; 37 -> 214; 38 -> 194; 39 -> 10
      40 -> 81; 41 -> 153; 42 -> 249; 43 -> 143; 44 -> 158; 45 -> 202; 46 -> 206; 47 -> 236; 48 -> 40; 49 -> 226
      50 -> 241; 51 -> 92; 52 -> 213; 53 -> 60; 54 -> 69; 55 -> 63; 56 -> 42; 57 -> 242; 58 -> 147; 59 -> 255
      60 -> 232; 61 -> 191; 62 -> 121; 63 -> 175; 64 -> 223; 65 -> 22; 66 -> 187; 67 -> 95; 68 -> 72; 69 -> 193
      70 -> 79; 71 -> 132; 72 -> 75; 73 -> 123; 74 -> 127; 75 -> 94; 76 -> 205; 77 -> 1; 78 -> 89; 79 -> 182
      80 -> 74; 81 -> 86; 82 -> 235; 83 -> 73; 84 -> 82; 85 -> 137; 86 -> 109; 87 -> 49; 88 -> 247; 89 -> 53
      90 -> 9; 91 -> 203; 92 -> 108; 93 -> 90; 94 -> 215; 95 -> 159; 96 -> 124; 97 -> 85; 98 -> 117; 99 -> 254
      100 -> 113; 101 -> 140; 102 -> 239; 103 -> 23; 104 -> 45; 105 -> 219; 106 -> 26; 107 -> 114; 108 -> 5; 109 -> 183
      110 -> 189; 111 -> 165; 112 -> 43; 113 -> 56; 114 -> 77; 115 -> 173; 116 -> 55; 117 -> 101; 118 -> 18; 119 -> 220
      120 -> 80; 121 -> 112; 122 -> 20; 123 -> 230; 124 -> 67; 125 -> 103; 126 -> 2; 127 -> 78; 128 -> 84; 129 -> 246
      130 -> 126; 131 -> 19; 132 -> 58; 133 -> 212; 134 -> 33; 135 -> 167; 136 -> 227; 137 -> 29; 138 -> 142; 139 -> 224
      140 -> 164; 141 -> 57; 142 -> 200; 143 -> 174; 144 -> 4; 145 -> 54; 146 -> 122; 147 -> 233; 148 -> 231; 149 -> 238
      150 -> 6; 151 -> 50; 152 -> 130; 153 -> 228; 154 -> 145; 155 -> 128; 156 -> 139; 157 -> 204; 158 -> 156; 159 -> 13
      160 -> 15; 161 -> 166; 162 -> 31; 163 -> 144; 164 -> 37; 165 -> 218; 166 -> 21; 167 -> 154; 168 -> 188; 169 -> 102
      170 -> 210; 171 -> 151; 172 -> 181; 173 -> 234; 174 -> 41; 175 -> 190; 176 -> 237; 177 -> 97; 178 -> 196; 179 -> 87
      180 -> 243; 181 -> 107; 182 -> 162; 183 -> 136; 184 -> 104; 185 -> 160; 186 -> 93; 187 -> 47; 188 -> 169; 189 -> 8
      190 -> 248; 191 -> 105; 192 -> 3; 193 -> 68; 194 -> 27; 195 -> 180; 196 -> 116; 197 -> 197; 198 -> 44; 199 -> 39
      200 -> 48; 201 -> 161; 202 -> 177; 203 -> 70; 204 -> 176; 205 -> 195; 206 -> 61; 207 -> 115; 208 -> 106; 209 -> 96
      210 -> 76; 211 -> 133; 212 -> 207; 213 -> 119; 214 -> 83; 215 -> 30; 216 -> 217; 217 -> 198; 218 -> 98; 219 -> 65
      220 -> 118; 221 -> 24; 222 -> 28; 223 -> 229; 224 -> 34; 225 -> 7; 226 -> 129; 227 -> 184; 228 -> 32; 229 -> 135
      230 -> 91; 231 -> 250; 232 -> 141; 233 -> 208; 234 -> 51; 235 -> 131; 236 -> 148; 237 -> 11; 238 -> 120; 239 -> 14
      240 -> 179; 241 -> 149; 242 -> 199; 243 -> 225; 244 -> 170; 245 -> 100; 246 -> 244; 247 -> 192; 248 -> 252; 249 -> 146
      250 -> 251; 251 -> 201; 252 -> 0; 253 -> 211; 254 -> 66
      else -> 38
    }

    // Decodes an entry of the string table once and caches the result.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is mixed from index, seed and a constant, then masked to 16 bits; the result must
      // fall within the 19 slots or the array access throws.
      val slot = (index xor seed xor 0xffff9a9b.toInt()) and 0xffff
      // A cache hit returns the stored string, so each slot is decoded at most once.
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The shift comes from the first character's low byte passed through the lookup table.
      val shift = substitute(chars[0].code and 0xff)
      val mixed = key xor seed
      // The low and high bytes of key XOR seed each have the shift subtracted, and adding 256
      // wraps a negative result back into 0..255.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys, and after each character its key rotates right
      // by 3 within a byte and mixes in the decoded character. For example, key 9 (00001001)
      // rotates to 33 (00100001) before that mixing.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interning plus the cache store means later calls return the same string instance.
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }

  /**
   * itemsById holds only top-level items from CachedIntentions, which is what expansion and
   * preview offsets need; actionsById holds every converted item, submenu children included.
   */
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()
  private val actionsById = mutableMapOf<Int, IntentionAction>()

  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    return RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true).apply {
      // Items are set before the handlers are wired, so every id the client can send already has
      // an entry in the maps.
      items.set(RdPopupMenuModelItems(convertItems(cachedIntentions, session), 0, 0))

      executeItem.setSuspendPreserveClientId { itemLifetime, id -> this@AltEnterMenu.executeItem(itemLifetime, id) }
      previewItem.setSuspendPreserveClientId { itemLifetime, id -> this@AltEnterMenu.previewItem(itemLifetime, id) }

      // Only top-level ids can expand; child ids are absent from itemsById, so a request for one
      // is logged and the submenu is left unset.
      expandSubmenu.viewNotNull(lifetime) { _, request ->
        val intention = itemsById[request.expandedItem]
        if (intention == null) {
          LOG.debug(decryptString(-1406203371, -1406199561, 1406177438) + request.expandedItem)
          return@viewNotNull
        }

        LOG.debug(decryptString(-1406203381, 1406173463, 1406177438) + request.expandedItem)
        val itemModel = RdPopupSubmenuModel(null, true, true).apply {
          // Option actions take the list-based conversion, so they get new ids and kind Other.
          items.set(RdPopupMenuModelItems(convertItems(intention.optionActions, session), 0, 0))

          // Submenus wire only execution; no preview handler is attached to them.
          executeItem.setSuspendPreserveClientId { itemLifetime, id -> this@AltEnterMenu.executeItem(itemLifetime, id) }

          isPrepared.set(true)
        }

        request.submenu.set(itemModel)
      }

      // The model is marked prepared only after its items and all handlers are in place.
      isPrepared.set(true)
    }
  }

  /**
   * Returns true for an unknown id or when the lifetime, project or editor is gone, and false when
   * dumb mode forbids the action or no PSI file is found. Otherwise it returns the result of the
   * invocation.
   */
  suspend private fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true

    // Hints are hidden before the liveness checks, so they close even when nothing runs.
    HintManager.getInstance().hideAllHints()
    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return true
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return false

    // The read action waits until documents are committed, so the PSI file matches the editor
    // text.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false

    // The invocation runs inside a UI-interaction marker built from the chosen action.
    return BackendFeelLuckyUiHelper.getInstance(session.appSession)
      .executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) {
        // The non-cancelable section stops cancellation from interrupting the action partway
        // through its invocation.
        Cancellation.withNonCancelableSection().use {
          ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
        }
      }
  }

  /**
   * Returns null for an unknown id, a disposed state, an action unusable in dumb mode, no PSI
   * file, or preview info that toRd cannot convert.
   */
  suspend private fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val item = actionsById[id] ?: return null

    HintManager.getInstance().hideAllHints()
    if (lifetime.isNotAlive || session.project.isDisposed || editor.isDisposed) return null
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(item)) return null

    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val psiFile = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      val info: IntentionPreviewInfo = IntentionPreviewComputable(
        session.project,
        item,
        psiFile,
        editor,
        itemsById[id]?.fixOffset ?: -1
      ).call()
      val rdInfo = info.toRd()
      // An unconvertible preview is only traced, with its class name and value, and the client
      // gets null.
      if (rdInfo == null && LOG.isTraceEnabled) {
        LOG.trace(decryptString(-478396771, 478391027, 478389271) + info.javaClass.simpleName +
                  decryptString(-478396770, -478385844, 478389271) + info)
      }
      rdInfo
    }
  }

  /**
   * Unsupported actions are dropped before any id is assigned; icon and kind come from the cached
   * intentions.
   */
  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions
      .filter { it.action.isSupported(session) }
      .map { it.convertItem(cachedIntentions.getIcon(it), cachedIntentions.getKind(it), session) }
  }

  /**
   * The first matching group wins in this order, so an action that is both an error fix and an
   * intention is reported as ErrorFix.
   */
  private fun CachedIntentions.getKind(action: IntentionActionWithTextCaching): RdPopupMenuItemKind {
    return when {
      errorFixes.contains(action) -> RdPopupMenuItemKind.ErrorFix
      inspectionFixes.contains(action) -> RdPopupMenuItemKind.InspectionFix
      intentions.contains(action) -> RdPopupMenuItemKind.Intention
      gutters.contains(action) -> RdPopupMenuItemKind.Gutter
      notifications.contains(action) -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }
  }

  private fun IntentionAction.getPriority(): RdPopupMenuItemPriority? {
    // Unwrapping delegates lets a wrapped PriorityAction keep its priority; any other action
    // yields null.
    val action = IntentionActionDelegate.unwrap(this)
    return if (action !is PriorityAction) null else when (action.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
    }
  }

  private fun IntentionActionWithTextCaching.convertItem(icon: Icon?, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    // Ids come from incrementAndGet, so each conversion gets a fresh number, and the same action
    // converted twice gets two ids.
    val itemId = idCounter.incrementAndGet()
    itemsById[itemId] = this
    actionsById[itemId] = action
    return action.doConvertItem(itemId, icon, optionActions, kind, session)
  }

  /**
   * Only actions that are also AnActions can have a registered action id.
   */
  private fun IntentionAction.tryGetActionId(): String? {
    return if (this is AnAction) {
      ActionManager.getInstance().getId(this)
    } else null
  }

  /**
   * Controller sessions get every action; other sessions lose RunInspectionIntention.
   */
  private fun IntentionAction.isSupported(projectSession: ClientProjectSession): Boolean {
    return if (projectSession.isController) {
      true
    } else {
      this !is RunInspectionIntention
    }
  }

  /**
   * Children are converted with an empty child list, so nesting stops one level below the option
   * actions.
   */
  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return intentions
      .filter { it.isSupported(session) }
      .map { it.convertItem(emptyList(), session) }
  }

  private fun IntentionAction.convertItem(children: List<IntentionAction>, session: ClientProjectSession): RdPopupMenuModelItem {
    // Icon flag 0 asks Iconable for its plain icon; non-Iconable actions get none.
    val icon = (this as? Iconable)?.getIcon(0)
    val itemId = idCounter.incrementAndGet()
    actionsById[itemId] = this
    return doConvertItem(itemId, icon, children, RdPopupMenuItemKind.Other, session)
  }

  /**
   * Top-level items carry their option actions inline here as children, and expansion later
   * converts those same actions again under new ids.
   */
  private fun IntentionAction.doConvertItem(
    itemId: Int,
    icon: Icon?,
    children: List<IntentionAction>,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // Customizable properties are sent only when the action implements
    // CustomizableIntentionAction; otherwise that field is null.
    val customizableIntention = this as? CustomizableIntentionAction

    return RdPopupMenuModelItem(
      itemId,
      icon?.toModel(),
      null,
      this.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(this)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
      this.tryGetActionId(),
      null,
      null,
      false,
      true,
      children.isNotEmpty(),
      false,
      convertItems(children, session),
      kind,
      getPriority(),
      customizableIntention?.run {
        RdCustomizableIntentionActionProperties(isShowIcon, isSelectable, isShowSubmenu, tooltipText)
      }
    )
  }
}
