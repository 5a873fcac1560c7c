package com.intellij.platform.split.connection.X.X.c

/** The wire statistics of one protocol entity. */
class EntityWireStats
