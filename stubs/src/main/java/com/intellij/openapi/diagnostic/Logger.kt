// Stand-in for the IDE host: a logger that writes to standard error.
package com.intellij.openapi.diagnostic

open class Logger(val category: String) {
  /**
   * Debug and trace output here is switched on for all categories at once by these system
   * properties. In the IDE, the level is set per category in its log configuration.
   */
  open val isDebugEnabled: Boolean get() = System.getProperty("idea.log.debug") != null
  open val isTraceEnabled: Boolean get() = System.getProperty("idea.log.trace") != null

  private fun write(level: String, message: String?, t: Throwable? = null) {
    System.err.println("$level [$category] ${message ?: ""}")
    t?.printStackTrace()
  }

  open fun trace(message: String?) { if (isTraceEnabled) write("TRACE", message) }
  open fun trace(t: Throwable) { if (isTraceEnabled) write("TRACE", t.message, t) }
  open fun debug(message: String?) { if (isDebugEnabled) write("DEBUG", message) }
  open fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) write("DEBUG", message, t) }
  open fun debug(t: Throwable) { if (isDebugEnabled) write("DEBUG", t.message, t) }
  open fun info(message: String?) = write("INFO", message)
  open fun info(message: String?, t: Throwable?) = write("INFO", message, t)
  open fun warn(message: String?) = write("WARN", message)
  open fun warn(message: String?, t: Throwable?) = write("WARN", message, t)
  open fun warn(t: Throwable) = write("WARN", t.message, t)
  open fun error(message: String?) = write("ERROR", message)
  open fun error(message: String?, t: Throwable?) = write("ERROR", message, t)
  open fun error(t: Throwable) = write("ERROR", t.message, t)

  /** Logs an error with [message] when [value] is false; returns [value]. */
  open fun assertTrue(value: Boolean, message: Any?): Boolean {
    if (!value) error("Assertion failed: " + (message ?: ""), Throwable())
    return value
  }

  companion object {
    @JvmStatic fun getInstance(category: String): Logger = Logger(category)
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
fun logger(category: String): Logger = Logger.getInstance(category)
inline fun Logger.debug(message: () -> String) { if (isDebugEnabled) debug(message()) }
inline fun Logger.trace(message: () -> String) { if (isTraceEnabled) trace(message()) }

/** The value, or null after logging the failure as an error. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = onFailure { logger.error(it) }.getOrNull()
