/*
 * Parses the unattended host's command line, starts unattended mode from it, and formats help text
 * and join links for the console. start filters the arguments down to known options, reads the
 * port and listen address, and passes them to the unattended mode manager. stripRemoteDevArguments
 * does the reverse: it drops the host's own options and their values and keeps everything else.
 * Help output is returned as a CliResult with exit code 1 instead of being printed.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.idea.AppMode
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSelector
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

/** An option's value, with the hint to show when the value was not given but worked out. */
data class OptionWithError(val value: String, val error: String? = null)

/** The options of the unattended host's command line. */
fun buildNoLobbyStarterCliOptions(): Options = Options()
  .addOption(Option.builder("p").longOpt("port").hasArg().desc("port to listen on; 0 takes a free one").build())
  .addOption(Option.builder("l").longOpt("listenOn").hasArg().desc("address to listen on").build())
  .addOption(Option.builder().longOpt("sshLinkHost").hasArg().desc("host of the ssh link").build())
  .addOption(Option.builder().longOpt("sshLinkUser").hasArg().desc("user of the ssh link").build())
  .addOption(Option.builder().longOpt("sshLinkPort").hasArg().desc("port of the ssh link").build())
  .addOption(Option.builder().longOpt("acceptEULA").desc("accept the user agreement without a dialog").build())
  .addOption(Option.builder("h").longOpt("help").desc("print this help").build())

fun printHelpAndExitWithError(message: String, options: Options): CliResult {
  val text = StringWriter()
  /**
   * Help is written into a string at width 100 rather than to standard output, so the caller can
   * return it as the result text.
   */
  PrintWriter(text).use { HelpFormatter().printHelp(it, 100, "remote-dev-server [options] [project]", message, options, 2, 2, null) }
  return CliResult(1, text.toString())
}

fun prettyPrintLinks(tcpLink: String, pageUrl: String?, gatewayUrl: String?, hints: List<String>) {
  val lines = buildList {
    add("Join link: $tcpLink")
    pageUrl?.let { add("Http link: $it") }
    gatewayUrl?.let { add("Gateway link: $it") }
    addAll(hints)
  }
  // Every line is padded to the longest one so the star border lines up. For example, a longest
  // line of 20 characters gives borders of 24 stars.
  val width = lines.maxOf { it.length }
  println("*".repeat(width + 4))
  lines.forEach { println("* " + it.padEnd(width) + " *") }
  println("*".repeat(width + 4))
}

/** The address of this host that an ssh link names. */
fun getSshHostAddress(): String {
  val address = InetAddress.getLocalHost()
  // A loopback address would name only this machine, so it is refused with IllegalStateException.
  check(!address.isLoopbackAddress) { "the host name resolves to a loopback address" }
  return address.canonicalHostName
}

val userName: String
  get() = System.getProperty("user.name")?.takeIf { it.isNotBlank() } ?: throw IllegalStateException("user.name is not set")

object UnattendedStarterUtil {
  // These options take their value as the following argument, so stripRemoteDevArguments drops
  // that argument along with the option.
  private val optionsWithValue = setOf("p", "l", "sshLinkHost", "sshLinkUser", "sshLinkPort")

  fun premain() {
    AppMode.setRemoteDevHost(true)
  }

  /** Starts unattended mode on the port and address that [args] give, else on [portSelector]. */
  fun start(portSelector: PortSelector, args: List<String>, options: Options = buildNoLobbyStarterCliOptions()) {
    // Unknown arguments are removed first, so the parser, which is told to stop at non-options,
    // sees only the host's own options.
    val line = DefaultParser().parse(options, stripUnknown(args, options).toTypedArray(), true)
    // An explicit -p value overrides the given selector; a value that is not a number throws
    // NumberFormatException.
    val port = line.getOptionValue('p')?.toInt()?.let { FixedPort(it) } ?: portSelector
    // Without -l the address stays null, which leaves the choice of address to initUnattendedMode.
    val bindAddress = line.getOptionValue('l')?.let { InetAddress.getByName(it) }
    UnattendedModeManagerImpl.getInstance().initUnattendedMode(bindAddress, port)
  }

  private fun stripUnknown(args: List<String>, options: Options): List<String> {
    val known = ArrayList<String>()
    var index = 0
    while (index < args.size) {
      // Leading dashes are trimmed, so both -p and --port are found. An option's value is copied
      // only when another argument follows it.
      val option = options.getOption(args[index].trimStart('-'))
      if (args[index].startsWith("-") && option != null) {
        known.add(args[index])
        // For example, [--port, 5991, foo] keeps --port and 5991 and drops foo.
        if (option.hasArg() && index + 1 < args.size) known.add(args[++index])
      }
      index++
    }
    return known
  }

  /** [args] without the unattended host's own options and their values. */
  fun stripRemoteDevArguments(args: List<String>): List<String> {
    val options = buildNoLobbyStarterCliOptions()
    val rest = ArrayList<String>()
    var index = 0
    while (index < args.size) {
      val arg = args[index]
      val option = if (arg.startsWith("-")) options.getOption(arg.trimStart('-')) else null
      when {
        option == null -> rest.add(arg)
        // An option that takes a value also skips the next argument, while a flag such as
        // --acceptEULA is dropped on its own. For example, [-p, 5991, /proj] leaves [/proj].
        option.opt in optionsWithValue || option.longOpt in optionsWithValue -> index++
      }
      index++
    }
    return rest
  }
}
