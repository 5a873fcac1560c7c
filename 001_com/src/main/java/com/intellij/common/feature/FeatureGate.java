package com.intellij.common.feature;

/** A feature that a record grants by name. */
public interface FeatureGate {
}
