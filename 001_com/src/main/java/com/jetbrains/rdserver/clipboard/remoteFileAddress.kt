package com.jetbrains.rdserver.clipboard

import com.jetbrains.codeWithMe.model.RdRemoteFileAddress
import java.io.File

/** The address of a file of the client's file system, as the backend reads it: its path with '/' separators. */
fun toRemoteFileAddress(path: String): RdRemoteFileAddress =
  RdRemoteFileAddress(path.replace(File.separatorChar, '/'), File(path).isDirectory)
