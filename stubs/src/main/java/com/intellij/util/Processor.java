// Stand-in for the IDE host: a processor of values that may stop the processing.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
