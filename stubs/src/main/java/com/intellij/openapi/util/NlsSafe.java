// Stand-in for the IDE host: a marker of text that needs no translation.
package com.intellij.openapi.util;

public @interface NlsSafe {}
