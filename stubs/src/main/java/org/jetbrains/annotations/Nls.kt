// Stand-in for the IDE host: marks a user-visible, localized string, on a type usage too (the annotations jar that
// the Kotlin library brings in, 13.0, lacks that target).
package org.jetbrains.annotations

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER)
annotation class Nls
