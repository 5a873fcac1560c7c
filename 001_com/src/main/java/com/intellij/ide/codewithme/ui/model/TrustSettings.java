package com.intellij.ide.codewithme.ui.model;

/** How far the host trusts guests with a permission. */
public interface TrustSettings {
}
