package com.jetbrains.rdserver.build

/** The backend's host of build views for clients; its class names the log of build model conversion. */
class BuildHost
