/*
 * The package's shared logger, named after the ThinClientLogProvider class.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

internal val LOG: Logger = logger<ThinClientLogProvider>()
