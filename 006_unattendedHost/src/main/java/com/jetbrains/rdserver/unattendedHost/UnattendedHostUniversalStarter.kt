/*
 * Wraps another application starter: arguments lose their first element and pass through
 * UnattendedStarterUtil.stripRemoteDevArguments, and the first remaining element picks the
 * delegate. premain and start each run UnattendedStarterUtil's matching step before the delegate's
 * own step. start also calls the beforeDelegatingInStart hook, and external command lines get the
 * same argument cleaning.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.DefaultPorts
import com.jetbrains.rdserver.ports.PortSelector
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {

    open val defaultPort: PortSelector = DefaultPorts.DEFAULT

    /**
     * For [a, b, c] only [b, c] reach stripRemoteDevArguments.
     */
    private fun getCleanedArguments(args: List<String>): List<String> {
        return UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()
    }

    /**
     * An empty list or an unmatched first argument falls back to IdeStarter; each call builds a
     * new lookup, so premain and start may get different instances.
     */
    private fun getDelegateStarter(args: List<String>): ApplicationStarter {
        val starterForFirstArgument = args.getOrNull(0)?.let { findStarter(it) }
        if (starterForFirstArgument != null) {
            return starterForFirstArgument
        }

        return IdeStarter()
    }

    override val isHeadless: Boolean = false

    override fun premain(args: List<String>) {
        UnattendedStarterUtil.premain()
        val revisedArgs = getCleanedArguments(args)
        getDelegateStarter(revisedArgs).premain(revisedArgs)
    }

    /**
     * Subclass hook that runs after UnattendedStarterUtil.start and before the delegate is chosen;
     * it does nothing by default.
     */
    open suspend fun beforeDelegatingInStart(args: List<String>) {
    }

    override suspend fun start(args: List<String>) {
        // This gets only the first element removed, not the stripped list the delegate receives.
        UnattendedStarterUtil.start(defaultPort, args.drop(1))
        val revisedArgs = getCleanedArguments(args)

        beforeDelegatingInStart(revisedArgs)

        val delegateStarter = getDelegateStarter(revisedArgs)
        @Suppress("DEPRECATION")
        if (delegateStarter is ModernApplicationStarter) {
            delegateStarter.start(revisedArgs)
        } else {
            // NOT_IN_EDT keeps the caller's dispatcher, ANY_MODALITY runs on EDT under any
            // modality, and every other value runs on plain EDT.
            when (delegateStarter.requiredModality) {
                ApplicationStarter.NOT_IN_EDT -> {
                    withContext(EmptyCoroutineContext) {
                        delegateStarter.main(revisedArgs)
                    }
                }
                ApplicationStarter.ANY_MODALITY -> {
                    withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                        delegateStarter.main(revisedArgs)
                    }
                }
                else -> { // EDT is default modality
                    withContext(Dispatchers.EDT) {
                        delegateStarter.main(revisedArgs)
                    }
                }
            }
        }
    }

    override fun canProcessExternalCommandLine(): Boolean {
        return true
    }

    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        val revisedArgs = getCleanedArguments(args)
        // Suspends until the processor's future completes and returns its result.
        return CommandLineProcessor.processExternalCommandLine(revisedArgs, currentDirectory).future.await()
    }
}
