/*
 * Starts the IDE as a remote-development host that runs unattended and opens a direct connection
 * link instead of waiting for a user at the welcome screen. The launcher calls premain, then
 * start, then openProjectIfNeeded. openProjectIfNeeded feeds the process's own arguments through
 * processExternalCommandLine. That method parses the CLI options, initialises unattended mode on
 * the chosen address and port, and logs and prints the connection links. It then either opens the
 * project given as a positional argument or postpones the welcome frame. The log, console and
 * dialog texts come from an encoded table in the companion, which decodeString decodes and caches
 * on first use.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.getCommandNameFromExtension
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ModelReflection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSelector
import com.jetbrains.rdserver.ports.DefaultPorts
import com.jetbrains.rdserver.links.LinkHolder
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.unattendedHost.connection.DirectConnectionDetails
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostRecentTrackingHelper
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Paths
import java.util.concurrent.CancellationException

/**
 * Open so that subclasses can override isLegacy, getDefaultPort and onConnectionInitialized. Every
 * other step of the startup sequence is fixed here.
 */
open class UnattendedHostStarter : IdeStarter() {
  protected open val isLegacy: Boolean
    get() = false

  /**
   * Final and false, so the host always starts with a UI application even though nobody is
   * expected to use it interactively.
   */
  final override val isHeadless: Boolean
    get() = false

  /**
   * The unattended preparation step runs before the standard IDE premain.
   */
  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    super.premain(args)
  }

  /**
   * In legacy mode only a warning naming the registered command is logged. After that, unattended
   * startup runs with the default port selector and the shared cliOptions, and only then is the
   * normal IDE start performed.
   */
  override suspend fun start(args: List<String>) {
    val stringKey = 4985325597021L.toInt()
    if (isLegacy) {
      logger.warn(decodeString(1131396240 + 48946, 1131396240 + 35581, stringKey)
                  + getCommandNameFromExtension(this)
                  + decodeString(1131396240 + 48945, 1131396240 + 49528, stringKey))
    }
    UnattendedStarterUtil.start(
      getDefaultPort(),
      args,
      cliOptions
    )

    super.start(args)
  }

  /**
   * The frame-created notification is wrapped in a telemetry span, and the usage statistic is
   * launched on the given scope so it does not delay startup.
   */
  override suspend fun openProjectIfNeeded(
    args: List<String>,
    app: Application,
    coroutineScope: CoroutineScope,
    publisher: AppLifecycleListener
  ) {
    val stringKey = 109179627956470L.toInt()
    span(decodeString(-1559339790 + 50554, -1559339790 + 42078, stringKey)) {
      publisher.appFrameCreated(args)
    }
    coroutineScope.launch { LifecycleUsageTriggerCollector.onIdeStart() }
    // currentDirectory is null here, so any relative project path is resolved by
    // ensureAbsolutePath against the process working directory.
    val result = processExternalCommandLine(args, null)

    // The non-null assertion requires that processExternalCommandLine has already set up the
    // direct link. If it is still null, a NullPointerException is thrown here.
    val tcpLink = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
    if (result.exitCode() == 0)
      // The subclass hook runs only on success and receives the application lifetime, so anything
      // it registers ends when the application shuts down.
      onConnectionInitialized(application.lifetime, tcpLink)

    result.message()?.let {
      logger.info(it)
      println(it)
    }
    // A nonzero exit code, for example 3 from reportStartupException, shuts the IDE down on the
    // event thread. The exit is scheduled for later so that the current coroutine can finish
    // first.
    if (result.exitCode() != 0) {
      application.invokeLater {
        application.exit(true, true, false)
      }
    }
  }

  override fun canProcessExternalCommandLine() : Boolean{
    return true;
  }

  /**
   * The port selector used when the command line gives no port option.
   */
  open fun getDefaultPort(): PortSelector = DefaultPorts.DEFAULT

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    // Prints the error message and stack trace to standard error between two decoded marker lines,
    // logs the exception, and returns exit code 3 with the combined text as the result message.
    fun reportStartupException(e: Throwable): CliResult {
      val reportKey = 91145942282887L.toInt()
      val errorMessage = e.message
      val stacktrace = e.stackTraceToString()

      val finalMessage = decodeString(1853723010 - 39253, -1853723010 + 48713, reportKey) + errorMessage +
                         decodeString(1853723010 - 39254, 1853723010 - 57413, reportKey) + stacktrace

      System.err.println(decodeString(1853723010 - 39251, 1853723010 - 45014, reportKey))

      System.err.println(finalMessage)

      System.err.println(decodeString(1853723010 - 39252, 1853723010 - 58202, reportKey))
      logStartupException(e)

      return CliResult(3, finalMessage);
    }

    val cipherSeed = 133596796298444L
    val stringKey = cipherSeed.toInt()
    val parser = DefaultParser()
    // A parse failure returns the help output as an error result instead of throwing, so
    // openProjectIfNeeded sees a nonzero exit code and shuts down.
    val line = try {
      parser.parse(cliOptions, args.toTypedArray())
    }
    catch (e: ParseException) {
      return printHelpAndExitWithError(decodeString(-1838518890 - 32578, 1838518890 + 50706, stringKey), cliOptions)
    }

    if (line.hasOption(decodeString(-1838518890 - 32577, 1838518890 + 52245, stringKey))) {
      return printHelpAndExitWithError(decodeString(-1838518890 - 32572, -1838518890 - 52660, stringKey), cliOptions)
    }

    logger.info(decodeString(-1838518890 - 32571, 1838518890 + 52327, stringKey))

    val instance = UnattendedModeManagerImpl.getInstance()

    // A value for option 'p' produces a FixedPort. Without it the overridable default is used. A
    // value that is not a number throws NumberFormatException, which is not caught here.
    val portSelector: PortSelector = line.getOptionValue('p')?.toInt()?.let { FixedPort(it) } ?: getDefaultPort()
    // A null bindAddress is passed on as is to initUnattendedMode.
    val bindAddress = line.getOptionValue('l')?.let { InetAddress.getByName(it) }

    val invitationPageHints = mutableListOf<String>()

    // Each SSH value can carry an informational message, which is collected as a hint for
    // prettyPrintLinks to show next to the invitation page link.
    val sshLinkHost = getSshLinkHost(line).also { option -> option.error?.let { invitationPageHints.add(it) } }.value
    val sshLinkUser = getSshLinkUser(line).also { option -> option.error?.let { invitationPageHints.add(it) } }.value
    // When the option is absent, port 22 is used and the decoded message is both traced and added
    // as a hint.
    val sshLinkPort = if (line.getOptionValue(decodeString(-1838518890 - 32574, -1838518890 - 59179, stringKey))?.toInt() == null) {
      val message = decodeString(-1838518890 - 32573, -1838518890 - 28944, stringKey)
      logger.trace(message)
      invitationPageHints.add(message)
      22
    }
    else {
      line.getOptionValue(decodeString(-1838518890 - 32568, 1838518890 + 57168, stringKey))?.toInt()!!
    }

    val acceptEULA = line.hasOption(decodeString(-1838518890 - 32567, -1838518890 - 43661, stringKey))
    // Dialogs are skipped when the EULA flag is present or at most one positional argument is
    // given. For example, with args of size 1 there is no project path at index 1, so the host
    // postpones the welcome frame and returns.
    val skipDialogs = acceptEULA || line.args.size <= 1

    // More than three positional arguments fail with IllegalStateException.
    check(line.args.size <= 3) { decodeString(-1838518890 - 32570, -1838518890 - 41088, stringKey) }

    // Index 1 is the project to open and index 2 is stored on the opened project under
    // UNATTENDED_HOST_PROJECT_LINK_KEY. Index 0 is not read here.
    val projectPath = line.args.getOrNull(1).ensureAbsolutePath()
    val projectPathPathCliParameter = line.args.getOrNull(2).ensureAbsolutePath()

    // The span covers only the setup and link-printing phase. finally always ends it, including
    // the early return through reportStartupException.
    val span = TelemetryManager.getTracer(RDCT)
      .spanBuilder(decodeString(-1838518890 - 32595, 1838518890 + 30000, stringKey))
      .startSpan()
    try {
      span.makeCurrent().use {
        val directLinkInfo: DirectConnectionDetails = try {
          // Any failure to start unattended mode is turned into the exit-code-3 result rather than
          // propagating.
          instance.initUnattendedMode(bindAddress, portSelector)
        }
        catch (e: Throwable) {
          return reportStartupException(e)
        }

        val pid = ProcessHandle.current().pid()
        println(decodeString(-1838518890 - 32592, 1838518890 + 49794, stringKey) + pid)
        logger.info(decodeString(-1838518890 - 32591, -1838518890 - 50455, stringKey) + pid)
        logger.info(decodeString(-1838518890 - 32594, -1838518890 - 35397, stringKey) + directLinkInfo.address.second)
        logger.info(decodeString(-1838518890 - 32593, 1838518890 + 42717, stringKey) + directLinkInfo.joinToken)

        // The link is read only after initUnattendedMode has returned, which is what makes the
        // non-null assertion hold here.
        val tcpLink = instance.remoteDevDirectLink()!!
        logger.info(decodeString(-1838518890 - 32588, -1838518890 - 45672, stringKey) + tcpLink)

        val homePath = PathManager.getHomePath()
        logger.info(decodeString(-1838518890 - 32590, 1838518890 + 43068, stringKey) + homePath + "")
        if (projectPath != null) {
          logger.info(decodeString(-1838518890 - 32589, -1838518890 - 47287, stringKey) + projectPath + "")
          // The invitation page URL and the gateway URL are built from the same parameters, kept
          // in LinkHolder, and printed together with the TCP link.
          val sshLinkParams = SshLinkConnectionDetails(homePath, projectPath, sshLinkHost, sshLinkPort, sshLinkUser)
          val pageUrl = RemoteDevProtocolUtil.createHttpUrl(sshLinkParams.toParams())
          logger.info(decodeString(-1838518890 - 32584, 1838518890 + 53840, stringKey) + pageUrl)
          val gatewayUrl = RemoteDevProtocolUtil.createGatewayUrl(sshLinkParams.toParams())
          logger.info(decodeString(-1838518890 - 32583, -1838518890 - 48193, stringKey) + gatewayUrl)

          LinkHolder.getInstance().storeLinks(pageUrl, gatewayUrl)

          prettyPrintLinks(tcpLink, pageUrl, gatewayUrl, invitationPageHints)
        } else {
          logger.info(decodeString(-1838518890 - 32586, -1838518890 - 55528, stringKey))
          prettyPrintLinks(tcpLink, null, null, invitationPageHints)
        }
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without marking the span as an error. Every other throwable sets
      // ERROR status first.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      span.end()
    }

    try {
      // The flag value is read through the reflective accessor
      val arguments = ModelReflection.packArguments(decodeString(-1838518890 - 32585, -1838518890 - 43096, stringKey))
      val method = ModelReflection.resolveMethod(2750429825735530504L, cipherSeed)
      val reflectedValue = try {
        // The underlying exception is unwrapped from InvocationTargetException so that the outer
        // catch reports the real cause.
        method.invoke(null, *arguments) as String?
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
      // The comparison with true makes a null or unparsable value count as false. When the flag is
      // set, invokeAndWait blocks this coroutine until the modal dialog with its single option is
      // closed.
      if (UnattendedModeManagerImpl.toBooleanWithNumerics(reflectedValue) == true) {
        application.invokeAndWait {
          val dialogKey = 33721439744724L.toInt()
          MessagesService.getInstance().showMessageDialog(
            project = null,
            message = decodeString(-1651482000 - 10749, 1651482000 + 18327, dialogKey),
            title = decodeString(-1651482000 - 10752, 1651482000 + 4702, dialogKey),
            options = arrayOf(decodeString(-1651482000 - 10750, 1651482000 + 20091, dialogKey)),
            icon = null,
            doNotAskOption = null
          )
        }
      }

      // With no project to open, the host stays up and only delays the welcome frame on the event
      // thread.
      if (skipDialogs || projectPath == null) {
        application.invokeLater {
          LuxHostService.getInstance().postponeWelcomeFrameShowing()
        }
        return CliResult.OK
      }

      // Status renewal starts only on the path that opens a project.
      UnattendedHostRecentTrackingHelper.startCommonStatusRenewal()

      // Any error from openProject or the steps after it is caught below and reported with exit
      // code 3.
      val project = instance.openProject(projectPath)

      project.putUserData(UnattendedModeManagerImpl.UNATTENDED_HOST_PROJECT_LINK_KEY, projectPathPathCliParameter)

      logger.info(decodeString(-1838518890 - 32548, 1838518890 + 57543, stringKey) + projectPath +
                  decodeString(-1838518890 - 32547, -1838518890 - 37453, stringKey) + project.basePath + "")
    }
    catch (e: Throwable) {
      return reportStartupException(e)
    }
    return CliResult.OK
  }

  /**
   * Empty by default. Subclasses get the application lifetime and the TCP link once startup has
   * succeeded.
   */
  protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) {
  }

  /**
   * An explicit option wins with no message. Otherwise the detected address is used and a message
   * describing it becomes the hint. If detection throws, a decoded fallback value is returned with
   * no hint, and IllegalStateException is logged as a warning while other errors are logged as
   * errors.
   */
  private fun getSshLinkHost(commandLine: CommandLine): OptionWithError {
    val stringKey = 94460123610808L.toInt()
    var sshHost: String? = commandLine.getOptionValue(decodeString(-907921890 + 64997, 907921890 - 51947, stringKey))
    if(sshHost != null){
      return OptionWithError(sshHost)
    }

    var hostFromSystemMessage: String? = null
    try {
      sshHost = getSshHostAddress()
      hostFromSystemMessage = decodeString(-907921890 + 64994, -907921890 + 61317, stringKey) + sshHost +
                              decodeString(-907921890 + 64995, 907790820 + 64399, stringKey)
      logger.trace(hostFromSystemMessage)
    }
    catch (e: IllegalStateException) {
      logger.warn(decodeString(-907921890 + 65008, 907790820 + 57854, stringKey) + e.message)
    }
    catch (t: Throwable) {
      logger.error(decodeString(-907921890 + 65009, 907790820 + 59782, stringKey), t)
    }
    return OptionWithError(sshHost ?: decodeString(-907921890 + 65006, -907790820 - 62511, stringKey), hostFromSystemMessage)
  }

  /**
   * Works like getSshLinkHost, except that the fallback source is the userName property.
   */
  private fun getSshLinkUser(commandLine: CommandLine): OptionWithError {
    val stringKey = 123009510005138L.toInt()
    var sshUser: String? = commandLine.getOptionValue(decodeString(-1646632410 - 20223, 1646632410 - 2850, stringKey))
    if(sshUser != null) {
      return OptionWithError(sshUser)
    }

    var userFromSystemMessage: String? = null
    try {
      sshUser = userName
      userFromSystemMessage = decodeString(-1646632410 - 20230, 1646632410 + 779, stringKey) + sshUser +
                              decodeString(-1646632410 - 20229, 1646632410 + 7694, stringKey)
      logger.trace(userFromSystemMessage)
    }
    catch (e: IllegalStateException) {
      logger.warn(decodeString(-1646632410 - 20228, 1646632410 - 4836, stringKey) + e.message)
    }
    catch (t: Throwable) {
      logger.error(decodeString(-1646632410 - 20227, -1646632410 - 16967, stringKey), t)
    }
    return OptionWithError(sshUser ?: decodeString(-1646632410 - 20202, -1646632410 - 3877, stringKey), userFromSystemMessage)
  }

  /**
   * Cancellation and control-flow exceptions are logged as a message without the throwable
   * attached. Every other exception is logged with its stack trace.
   */
  private fun logStartupException(t: Throwable) {
    val stringKey = 75470634297721L.toInt()
    if (t is ProcessCanceledException) {
      logger.error(decodeString(531095640 - 64642, 530964570 + 58706, stringKey))
      return
    }
    if (t is ControlFlowException) {
      logger.error(decodeString(531095640 - 64643, -530964570 - 48885, stringKey))
      return
    }
    logger.error(decodeString(531095640 - 64644, -531095640 + 59662, stringKey), t)
  }

  companion object{
    // Per-position masks applied to the packed string table
    private val BLOB_MASKS = intArrayOf(98, 58, 59, 68, 42, 58, 74)

    // Substitution table selected by the first character of an encoded string
    private val CHAR_KEYS = intArrayOf(
      251, 54, 31, 215, 50, 202, 47, 67, 145, 229, 22, 248, 139, 160, 35, 175,
      218, 174, 192, 153, 89, 7, 26, 231, 179, 112, 82, 38, 10, 5, 137, 196,
      119, 162, 204, 146, 36, 75, 188, 223, 234, 63, 30, 99, 46, 121, 181, 125,
      92, 161, 77, 132, 243, 199, 59, 247, 110, 44, 208, 230, 120, 83, 103, 236,
      197, 62, 102, 21, 255, 64, 33, 237, 126, 156, 205, 194, 61, 151, 183, 19,
      217, 97, 123, 49, 39, 107, 42, 150, 138, 53, 240, 2, 20, 73, 70, 3,
      227, 24, 144, 210, 182, 40, 58, 171, 225, 165, 65, 252, 1, 78, 149, 91,
      94, 56, 116, 131, 190, 23, 180, 0, 16, 88, 68, 72, 164, 113, 166, 172,
      41, 109, 211, 170, 176, 122, 245, 193, 154, 213, 244, 214, 52, 163, 201, 79,
      167, 142, 29, 246, 177, 209, 76, 48, 18, 191, 124, 45, 155, 51, 27, 115,
      108, 195, 189, 17, 71, 185, 130, 114, 239, 34, 168, 140, 104, 84, 184, 28,
      250, 6, 242, 86, 232, 37, 101, 249, 241, 228, 169, 57, 221, 186, 25, 111,
      87, 118, 235, 226, 203, 198, 233, 4, 100, 152, 212, 158, 178, 159, 134, 206,
      147, 96, 220, 143, 11, 106, 15, 187, 141, 98, 200, 136, 127, 66, 43, 93,
      222, 55, 129, 135, 128, 173, 81, 207, 85, 253, 9, 13, 80, 254, 32, 224,
      69, 74, 157, 105, 95, 148, 238, 117, 216, 8, 60, 90, 12, 219, 14, 133
    )

    /**
     * Builds 62 slots from length-prefixed segments. Within each entry, the character at position
     * i is XORed with segmentKey xor BLOB_MASKS[i % 7], with i restarting at 0 for every entry.
     * After an entry, the next character gives the length of the following entry, and a segment
     * ends when the read position reaches its end.
     */
    private val encryptedStrings: Array<String?> = run {
      val strings = arrayOfNulls<String>(62)
      var count = 0
      // Each segment holds length-prefixed entries; the first entry's length is given separately
      for ((packed, firstLength, segmentKey) in listOf(Triple("", 4, 95), Triple("", 43, 23))) {
        var start = 0
        var length = firstLength
        while (true) {
          val chars = packed.substring(start, start + length).toCharArray()
          for (index in chars.indices) {
            chars[index] = (chars[index].code xor (segmentKey xor BLOB_MASKS[index % 7])).toChar()
          }
          strings[count++] = String(chars).intern()
          start += length
          if (start >= packed.length) break
          length = packed[start].code
          start++
        }
      }
      strings
    }

    /**
     * A cache parallel to encryptedStrings, so each slot is decoded at most once. It is declared
     * before the fields below because companion properties initialise in textual order, and those
     * fields already call decodeString.
     */
    private val decodedStrings = arrayOfNulls<String>(62)

    @JvmField
    val cliPrefix: String = decodeString(724045696, 724058600, 35733403845922L.toInt())

    @JvmField
    val canonicalCommandName: String = decodeString(724045697, 724057452, 35733403845922L.toInt())

    @JvmStatic
    protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    /**
     * 5 × 60 × 1000 = 300,000 milliseconds, which is five minutes.
     */
    private const val RENEW_TIMEOUT = 5 * 60 * 1000L

    /**
     * The slot is index xor key xor the constant, kept to 16 bits, and must be below 62. The low
     * byte of seed xor key, minus a shift taken from CHAR_KEYS by the first encoded character,
     * gives the key for even positions. The next byte, minus the same shift, gives the key for odd
     * positions. A negative result wraps, so 10 minus 30 gives 236. After each character is
     * decoded, its parity key is rotated right by three bits within a byte and XORed with the
     * decoded character.
     */
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0xffffca9e.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = CHAR_KEYS[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * Leaves null as null and resolves relative paths against the process working directory.
     */
    private fun String?.ensureAbsolutePath(): String? {
      if (this == null) return null
      return Paths.get(this).toAbsolutePath().toString()
    }
  }
}
