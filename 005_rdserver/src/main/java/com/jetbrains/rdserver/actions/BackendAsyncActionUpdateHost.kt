/*
 * Turns the caches of a suspending action update session into models for the frontend:
 * presentations by action id, children lists by group id, and inline actions by owning action id.
 * dumpUpdateSessionCaches walks the caches once. It then fetches, in parallel, the presentations
 * of groups that had children cached but no presentation cached. If a target group is given, it
 * logs errors when that group produced no output. String constants are kept packed: unpackStrings
 * fills a table when the file class loads, and decryptString turns one slot into text on first use
 * and caches it. Top-level initializers run in text order, so the tables are filled before the
 * first decryptString call in the key property below.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// masks applied while unpacking the packed string table
private val unpackMasks = intArrayOf(28, 39, 69, 110, 100, 66, 9)

// packed strings of this file, unpacked once when the file class is loaded
private val encryptedStrings: Array<String?> = arrayOfNulls<String>(16).also {
  // Each call writes strings starting at the given slot and returns the next free slot, so the
  // second call continues where the first one stopped.
  val count = unpackStrings(it, 0, "", 87, 84)
  unpackStrings(it, count, "", 26, 9)
}

// strings already decrypted, by slot
private val decryptedStrings: Array<String?> = arrayOfNulls<String>(16)

// start shift for decryption, chosen by the first char of the packed string
private val decryptShifts = intArrayOf(
  23, 40, 152, 221, 112, 176, 223, 139, 211, 210, 196, 219, 138, 195, 28, 81,
  121, 119, 98, 150, 129, 198, 95, 149, 168, 134, 20, 224, 226, 51, 92, 244,
  106, 181, 137, 60, 42, 104, 38, 62, 199, 206, 157, 151, 228, 102, 242, 48,
  67, 158, 21, 83, 220, 76, 52, 99, 124, 41, 113, 193, 238, 46, 108, 245,
  70, 227, 214, 115, 35, 192, 101, 12, 237, 188, 189, 69, 50, 255, 209, 147,
  75, 167, 96, 187, 79, 77, 39, 30, 59, 156, 29, 116, 0, 125, 56, 5,
  253, 34, 2, 135, 15, 143, 162, 235, 3, 14, 203, 142, 247, 144, 132, 200,
  45, 118, 213, 233, 1, 65, 185, 172, 111, 175, 110, 155, 7, 183, 159, 222,
  61, 74, 208, 72, 212, 117, 71, 78, 174, 90, 8, 11, 105, 177, 170, 205,
  243, 93, 63, 178, 248, 229, 202, 31, 204, 37, 91, 136, 17, 246, 36, 141,
  148, 131, 55, 49, 126, 64, 47, 33, 171, 250, 122, 16, 26, 53, 25, 89,
  103, 140, 18, 130, 173, 180, 232, 225, 146, 127, 215, 97, 161, 169, 153, 194,
  94, 80, 27, 107, 100, 201, 164, 166, 182, 22, 191, 207, 87, 163, 84, 73,
  82, 24, 197, 13, 239, 4, 165, 85, 58, 249, 240, 6, 19, 186, 216, 86,
  10, 234, 252, 231, 184, 123, 114, 43, 179, 66, 9, 68, 236, 160, 88, 154,
  44, 241, 54, 133, 254, 57, 109, 190, 218, 230, 32, 145, 217, 251, 128, 120,
)

internal val LOG = logger<BackendAsyncActionHost>()

/**
 * Built at load time, so decryptString runs here after all the tables above are initialized.
 */
internal val CompositeIdWrapperGroupKey = Key.create<List<AnAction>>(decryptString(1548985260 - 59482, -1548985260 + 57073, 79455346047558L.toInt()))

suspend fun dumpUpdateSessionCaches(
  updateSession: SuspendingUpdateSession,
  session: ClientAppSession,
  converter: BackendActionConverter,
  options: BackendActionConverter.Options,
  targetGroup: ActionGroup?,
): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
  // The two id lookups let the presentation-miss pass and the target check find groups again by
  // the id sent to the frontend.
  val dynamicIdsHolder = session.serviceAsync<DynamicActionsIdHolder>()
  val presentationSet = HashSet<String>()
  val childrenMap = HashMap<String, AnAction>()
  val presentationResult = ArrayList<ActionIdAndPresentationModel>()
  val childrenResult = ArrayList<GroupIdAndChildrenModel>()
  val inlineActions = ArrayList<GroupIdAndChildrenModel>()
  // collect cached presentations and children of the update session
  updateSession.visitCaches { action, key, value ->
    if (action is Separator || action is EmptyAction || action is CompositeIdWrapperGroup) return@visitCaches
    // Frontend-only actions are handled on the client, so no id or model is produced for them
    // here.
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) return@visitCaches

    // The id is resolved in order: provider id, then merge id, then a dynamic id that the holder
    // creates on demand.
    val actualId = BackendActionIdProvider.getId(action, session) ?: (action as? ActionWithMergeId)?.mergeId ?: dynamicIdsHolder.getOrCreateId(action)
    when (key) {
      // In this branch the cached value is treated as a Presentation.
      decryptString(1203615810 + 52991, -1203746880 + 48802, 50430302291537L.toInt()) -> {
        val presentation = value as Presentation
        val presentationModel = presentation.toModel(action)
        presentationResult += ActionIdAndPresentationModel(actualId, presentationModel)

        // Records which ids already have a presentation, so the later pass only computes the ones
        // that are missing.
        presentationSet += actualId

        // This return leaves only the visitor lambda for this cache entry; actions without inline
        // actions add nothing more.
        val inline = presentation.getClientProperty<List<AnAction>>(ActionUtil.INLINE_ACTIONS) ?: return@visitCaches

        // Inline actions that the converter cannot model (null) are dropped.
        inlineActions += GroupIdAndChildrenModel(actualId, inline.mapNotNull {
          @Suppress("UNCHECKED_CAST") converter.createModel(it, options)
        })
      }
      // In this branch the cached value is treated as the group's list of children.
      decryptString(1203615810 + 52990, -1203615810 - 64226, 50430302291537L.toInt()) -> {
        @Suppress("UNCHECKED_CAST") value as List<AnAction>
        childrenResult += GroupIdAndChildrenModel(actualId, value.mapNotNull { nestedAction ->
          if ((nestedAction as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly)
            return@mapNotNull null // shouldn't appear in the registration model

          converter.createModel(nestedAction, options)
        })
        // Keeps the action so that a missing presentation can be computed later; a repeated id
        // overwrites the earlier action.
        childrenMap[actualId] = action
      }
    }
  }

  // collect presentations of groups that have children but no cached presentation
  val presentationMisses = mutableListOf<Deferred<ActionIdAndPresentationModel>>()
  // coroutineScope waits for every async child; if one fails, the others are cancelled and the
  // error is rethrown.
  coroutineScope {
    for (groupAndChildrenModel in childrenResult) {
      val id = groupAndChildrenModel.id
      if (id !in presentationSet) {
        presentationMisses += async {
          // The !! cannot fail, because each id in childrenResult was put into childrenMap in the
          // same branch.
          val action = childrenMap[id]!!

          val presentation = updateSession.presentationSuspend(action)
          val presentationModel = presentation.toModel(action)
          ActionIdAndPresentationModel(id, presentationModel)
        }
      }
    }

    // Computed presentations are appended after the cached ones, in the order of childrenResult.
    presentationMisses.awaitAll().let { presentationResult += it }
  }

  if (targetGroup != null) {
    checkResultForTargetGroup(targetGroup, session, presentationResult, childrenResult, childrenMap)
  }
  return Triple(presentationResult, childrenResult, inlineActions)
}

/**
 * Only logs; it never changes the result passed back to the caller.
 */
private fun checkResultForTargetGroup(
  targetGroup: ActionGroup,
  session: ClientAppSession,
  presentations: List<ActionIdAndPresentationModel>,
  children: List<GroupIdAndChildrenModel>,
  childrenMap: HashMap<String, AnAction>,
) {
  // Nothing collected at all means the target group yielded no data; the error names its class and
  // id, and the per-group check is skipped.
  if (presentations.isEmpty() && children.isEmpty()) {
    val groupId = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    val name = targetGroup::class.java.name

    LOG.error(decryptString(52952280 + 61224, -52952280 - 54562, 97293841165592L.toInt()) + name +
              decryptString(52952280 + 61225, -52952280 - 33703, 97293841165592L.toInt()) + groupId)
    return
  }

  // A wrapper group is checked through each action it wraps; any other group is checked alone.
  val actions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)
  val failedActionNames = actions.asSequence()
    .filterIsInstance<ActionGroup>()
    .mapNotNull { group ->
      val id = BackendActionIdProvider.getId(group, session)
      // A group with a null id looks up nothing and maps to null, so mapNotNull drops it; only
      // groups with an id but no cached children are reported.
      if (childrenMap[id] == null) id else null
    }
    .joinToString(separator = decryptString(52952280 + 61231, -52952280 - 48474, 97293841165592L.toInt()))

  // With all groups found, the joined string is empty and nothing is logged.
  if (failedActionNames.isNotEmpty()) {
    LOG.error(decryptString(52952280 + 61228, 52952280 + 54395, 97293841165592L.toInt()) + failedActionNames)
  }
}

// splits a packed blob into length-prefixed strings and unmasks them, returns the next free slot
private fun unpackStrings(target: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
  // Layout: the first string has the length given by the caller; each later string is preceded by
  // one char holding its length.
  var count = start
  var position = 0
  var length = firstLength
  while (true) {
    val chars = packed.substring(position, position + length).toCharArray()
    for (j in chars.indices) {
      // The mask index restarts at 0 for each string and cycles every 7 chars, combined with the
      // per-call key.
      chars[j] = (chars[j].code xor (key xor unpackMasks[j % 7])).toChar()
    }
    target[count++] = String(chars).intern()
    position += length
    // Stops once the blob is used up; a length char at the very end would start no new string.
    if (position >= packed.length) return count
    length = packed[position].code
    position++
  }
}

// decrypts the string of the slot selected by index and key, caching the result
private fun decryptString(index: Int, seed: Int, key: Int): String {
  // The arrays hold 16 entries, so the combined value must fall in 0..15 for every call site.
  val slot = (index xor key xor 0xffff811a.toInt()) and 0xffff
  decryptedStrings[slot]?.let { return it }
  val chars = encryptedStrings[slot]!!.toCharArray()
  // The low byte of the first char selects one of the 256 shifts, so any char indexes the table.
  val shift = decryptShifts[chars[0].code and 0xff]
  val mixed = seed xor key
  var evenKey = (mixed and 0xff) - shift
  if (evenKey < 0) evenKey += 256
  // Bits 8 to 15 of the mixed value seed the key for odd positions, and bits 0 to 7 seed the key
  // for even positions; both wrap into 0..255 after the shift.
  var oddKey = ((mixed and 0xffff) ushr 8) - shift
  if (oddKey < 0) oddKey += 256
  for (j in chars.indices) {
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor evenKey).toChar()
      // The key rotates right by 3 within 8 bits and takes in the decoded char, so each key
      // depends on the chars before it; for example key 0x11 and char 0x41 give ((0x02 or 0x220)
      // xor 0x41) and 0xff = 0x63.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
    }
    else {
      chars[j] = (chars[j].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
    }
  }
  val decrypted = String(chars).intern()
  // Later calls with the same slot return this cached string without decoding it again.
  decryptedStrings[slot] = decrypted
  return decrypted
}
