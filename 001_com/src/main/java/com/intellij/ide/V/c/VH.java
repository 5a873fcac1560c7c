package com.intellij.ide.V.c;

import com.intellij.openapi.application.Application;

// Code to run once the application is ready.
public interface VH {
  void V(Application application);
}
