// Stand-in for the IDE host: the result of a command line: an exit code and a message.
package com.intellij.ide

class CliResult(private val exitCode: Int, private val message: String?) {
  fun exitCode(): Int = exitCode
  fun message(): String? = message

  override fun toString(): String = "CliResult(exitCode=$exitCode, message=$message)"

  companion object {
    @JvmField
    val OK: CliResult = CliResult(0, null)
  }
}
