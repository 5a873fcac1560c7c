package com.jetbrains.thinclient.options

/**
 * Marks a settings page whose content the backend hosts.
 */
interface RemoteConfigurableMarker
