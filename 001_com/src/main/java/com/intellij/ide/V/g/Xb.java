package com.intellij.ide.V.g;

// A visitor of the licence information.
final class Xb {
}
