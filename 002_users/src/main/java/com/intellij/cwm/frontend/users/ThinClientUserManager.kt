/*
 * Connects a thin-client user manager to a remote user model and mirrors that model's users,
 * followers and following leader into the state kept by the base manager. bindWithModel must run
 * first: it stores the model and subscribes to its collections and signals, and the override
 * methods then read or write that same model. Following requests that this client fires itself are
 * wrapped in a cookie so its own handlers skip them. Requests that come from elsewhere prompt the
 * local user, and stop requests end following and show a notification. Kick actions are added to a
 * user's menu only while an unattended host control session exists.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

@Suppress("UnstableApiUsage")
class ThinClientUserManager(project: Project) : UserManager(project) {
  /**
   * Holds the string tables and the logger, which all instances share and which are created once
   * when the class is first loaded.
   */
  companion object {
    // Offsets picked by the first character of an encoded string.
    private val stringKeyTable = intArrayOf(
      17, 139, 192, 27, 63, 68, 65, 5, 1, 39, 48, 15, 13, 95, 241, 239,
      71, 124, 235, 135, 74, 9, 2, 169, 208, 221, 237, 3, 122, 42, 79, 165,
      223, 129, 251, 215, 166, 25, 18, 91, 152, 24, 214, 149, 55, 51, 216, 233,
      12, 182, 49, 242, 254, 60, 16, 184, 176, 150, 132, 172, 194, 198, 245, 70,
      119, 205, 255, 185, 204, 120, 232, 248, 22, 118, 84, 19, 21, 34, 187, 107,
      50, 154, 211, 6, 62, 201, 89, 199, 35, 168, 197, 67, 142, 29, 47, 36,
      57, 37, 127, 14, 123, 7, 212, 244, 80, 203, 32, 109, 75, 76, 125, 155,
      41, 148, 40, 81, 45, 61, 66, 195, 11, 93, 128, 83, 175, 219, 114, 222,
      97, 163, 147, 121, 53, 86, 105, 130, 0, 100, 108, 26, 218, 104, 94, 250,
      4, 227, 158, 131, 188, 103, 10, 88, 116, 178, 249, 137, 46, 234, 229, 20,
      31, 217, 143, 146, 110, 157, 59, 207, 140, 113, 151, 164, 134, 145, 33, 38,
      56, 238, 174, 77, 102, 78, 177, 144, 196, 8, 231, 228, 133, 111, 193, 99,
      167, 162, 226, 112, 117, 246, 28, 230, 186, 189, 191, 190, 161, 115, 253, 136,
      243, 106, 159, 58, 202, 43, 171, 236, 141, 224, 101, 153, 85, 170, 200, 210,
      44, 82, 126, 23, 206, 225, 181, 30, 73, 64, 252, 213, 240, 160, 72, 96,
      173, 138, 220, 87, 247, 98, 209, 180, 179, 52, 156, 90, 183, 54, 92, 69
    )
    /**
     * Both arrays have 31 slots: the encoded entries are filled at class initialisation, and
     * decoded results are cached lazily in the matching slot of the second array.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    private val decryptedStrings = arrayOfNulls<String>(31)
    private val logger = Logger.getInstance(ThinClientUserManager::class.java)

    // Splits the two packed, length-prefixed chunks into the encoded string table.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(31)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      // The first chunk's length is fixed here, and each later length is read from the character
      // that follows a chunk.
      var chunkLength = 7
      var position = -1
      var xorKey = 107
      var secondPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          val mask = when (index % 7) {
            0 -> 98
            1 -> 46
            2 -> 71
            3 -> 62
            4 -> 57
            5 -> 23
            else -> 61
          }
          // Each character is XORed with the pass key combined with a mask that repeats every
          // seven positions.
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // The position now points at the length character of the next chunk, and the increment at
        // the top of the loop steps past it.
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        // A second packed part is read with its own key and starting length, and then the loop
        // ends.
        if (secondPart) break
        packed = ""
        packedLength = packed.length
        chunkLength = 8
        position = -1
        xorKey = 127
        secondPart = true
      }
      return strings
    }

    // Decodes one entry of the string table on first use and caches it.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot comes from index and seed and is cut to 16 bits, so callers must pass values that
      // land within the 31 slots.
      val slot = (index xor seed xor 0xffffe880.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The first encoded character picks an offset from the table, and that offset is
        // subtracted from both byte keys, with a wrap back into 0..255.
        val offset = stringKeyTable[chars[0].code and 0xff]
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys, and each key is rotated by three bits
        // within a byte and mixed with the character just decoded, so every output depends on the
        // earlier characters of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls for this slot return the stored string without
        // decoding again.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * Until bindWithModel assigns this, every method that touches model throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var model: UserModel

  /**
   * User actions are allowed only when this frontend process is not the controller.
   */
  override val cwmActionsAllowed: Boolean
    get() = !FrontendProcessInfo.isController

  /**
   * Every subscription below uses serviceLifetime, so all of them end together when the service
   * does.
   */
  internal fun bindWithModel(userModel: UserModel) {
    model = userModel

    // For each connectable user, the model's connected flag flows into the local one for as long
    // as that entry lives, and nothing is bound if the model has no properties for that user.
    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      model.userProperties[connectableUser.user.userId]?.connected?.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Names are sanitized before registration, and the entry lifetime lets the registration end
    // when the user leaves the model.
    model.users.view(serviceLifetime) { lt, _, rdUserModel ->
      registerUser(lt, sanitizeUser(rdUserModel))
    }

    // A follower id with no matching user throws, and addUnique ties the follower list entry to
    // the lifetime of the model entry.
    model.followers.view(serviceLifetime) { lt, _, userId ->
      val seed = 63948458031359L
      val user = model.users[userId]
                 ?: error(decryptString(-689952480 - 6320, -689952480 - -13617, seed.toInt()) + userId +
                          decryptString(-689952480 - 6321, 689952480 + 2027, seed.toInt()))
      logger.debug {
        decryptString(-689952480 - 6322, 689952480 - 20206, seed.toInt()) + user.userId.clientIdValue +
        decryptString(-689952480 - 6323, 689952480 + 4513, seed.toInt()) + user.name
      }
      followersList.addUnique(lt, user)
    }

    // A null id means this client is not following anyone, and the lead also becomes null when the
    // id is not among the known users.
    model.follow.advise(serviceLifetime) { userId ->
      val seed = 49707784627135L
      if (userId == null) {
        logger.debug {
          decryptString(-2128052520 - (-3156).toChar().code, -2128052520 - (-25570).toChar().code, seed.toInt())
        }
      }
      else {
        logger.debug {
          decryptString(-2128052520 - (-3155).toChar().code, -2128052520 - (-14782).toChar().code, seed.toInt()) + userId
        }
      }
      leadProperty.value = userId?.let { model.users[it] }
    }
    model.followingRequest.advise(serviceLifetime) { request ->
      val seed = 84005886785435L
      // Requests fired by this client inside UserRequestFollowingCookie.using are ignored here, so
      // the user is not prompted about their own request.
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val user = model.users[request.userId]
                 ?: error(decryptString(-621402870 - (-31235).toChar().code, -621402870 - 13037, seed.toInt()) + request.userId +
                          decryptString(-621402870 - (-31234).toChar().code, -621402870 - 11073, seed.toInt()))
      logger.debug {
        decryptString(-621402870 - (-31225).toChar().code, 621402870 + 18478, seed.toInt()) + user.userId.clientIdValue +
        decryptString(-621402870 - (-31224).toChar().code, -621402870 - 22622, seed.toInt()) + user.name
      }
      // Following starts only if the user accepts the prompt.
      UserNotifications.askForFollowOtherUser(project, user, request.force) { startFollowing(user) }
    }
    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      val seed = 110215901813231L
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      // A stop request must target the local user, and any other id makes check throw
      // IllegalStateException.
      check(me.value?.userId == userId) {
        decryptString(1548985260 - (-19912).toChar().code, -1548985260 + (-7518).toChar().code, seed.toInt())
      }
      // The stop is acted on only while a lead exists, so a stop that arrives when not following
      // shows no notification.
      if (lead.value != null) {
        logger.debug {
          decryptString(1548985260 - (-19911).toChar().code, -1548854190 - (-5931).toChar().code, seed.toInt())
        }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }
    model.followingRetarget.advise(serviceLifetime) { retarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // Enabling the session is deferred to a later UI event, after all bindings above are in place.
    application.invokeLater { sessionEnabledProperty.set(true) }
  }

  /**
   * Rebuilds the user with disallowed name characters removed, keeping the id and color bucket
   * unchanged.
   */
  private fun sanitizeUser(user: RdUserModel): RdUserModel {
    val sanitizedName = RdConstants.notAllowedNameCharactersRegex.replace(user.name, "")
    return RdUserModel(user.userId, sanitizedName, user.colorBucket)
  }

  override fun jumpTo(user: RdUserModel) {
    val seed = 92946461171778L
    logger.debug {
      decryptString(926009550 + (-7).toChar().code, -926009550 - (-236).toChar().code, seed.toInt()) + user.userId
    }
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // The id is found by value equality, and with zero or several matches it is null, which clears
    // follow instead of setting a leader.
    val userId = model.users.entries.singleOrNull { it.value == user }?.key
    model.follow.value = userId
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // Lead is read before follow is cleared, so recentLead keeps the user who was being followed.
    val leadValue = lead.value
    model.follow.value = null
    recentLead = Property(leadValue)
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie marks this fire as local, so this client's own followingRequest handler returns
    // early.
    UserRequestFollowingCookie.using {
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(id: RdUserId): RdUserModel? =
    model.users[id]

  override fun getUserProperties(user: RdUserModel): RdUserProperties? =
    model.userProperties[user.userId]

  override fun createUserActions(user: RdUserModel): List<AnAction> {
    // The control session is reached through a chain of nullable values, and a missing link
    // anywhere yields null.
    val controlSession = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value

    return when {
      // Without a control session, and for the host, only the base actions are offered, while
      // other users also get a separator and a kick action.
      controlSession == null -> super.createUserActions(user)

      user.isHost -> super.createUserActions(user)

      else -> super.createUserActions(user) + listOf(
        Separator(),
        createKickAction(controlSession, user)
      )
    }
  }
}
