package com.intellij.ide.V.g;

// The licence dates and checks of this product, as XZ works them out.
public final class XZImpl extends XZ {
}
