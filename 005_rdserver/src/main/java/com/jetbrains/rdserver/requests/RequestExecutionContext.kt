package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession

/** What a request from a client runs with: the session of the client that sent it. */
class RequestExecutionContext(val appSession: ClientAppSession)
