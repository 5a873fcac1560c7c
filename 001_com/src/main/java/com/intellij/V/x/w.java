package com.intellij.V.x;

// A licence of no kind that the product knows.
public interface w {
}
