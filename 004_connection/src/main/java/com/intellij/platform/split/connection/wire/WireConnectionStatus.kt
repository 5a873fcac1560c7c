/*
 * The states a wire connection's status can take.
 */
package com.intellij.platform.split.connection.wire

enum class WireConnectionStatus { NOT_JOINED, CONNECTED, DISCONNECTED }
