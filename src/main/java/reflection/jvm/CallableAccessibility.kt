/*
 * Reports whether every JVM element behind a Kotlin callable is accessible. It checks fields,
 * getters, setters, methods and constructors through the extensions in JavaReflection. A missing
 * element counts as accessible, so the result is false only when an existing element reports
 * false. Callable kinds outside the listed branches throw UnsupportedOperationException.
 */
package reflection.jvm

import java.lang.reflect.AccessibleObject

import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty

import zc.p0_2

/**
 * KMutableProperty is tested before KProperty, so mutable properties also have their setter
 * checked.
 */
public val KCallable<*>.isAccessible: Boolean
    get() = when (this) {
        is KMutableProperty<*> ->
            (javaField?.isAccessible ?: true) && (javaGetter?.isAccessible ?: true) && (javaSetter?.isAccessible ?: true)
        is KProperty<*> ->
            (javaField?.isAccessible ?: true) && (javaGetter?.isAccessible ?: true)
        is KProperty.Getter<*> -> (property.javaField?.isAccessible ?: true) && (javaMethod?.isAccessible ?: true)
        is KMutableProperty.Setter<*> -> (property.javaField?.isAccessible ?: true) && (javaMethod?.isAccessible ?: true)
        is KFunction<*> -> {
            (javaMethod?.isAccessible ?: true) &&
                    ((p0_2.b(this)?.l()?.k() as? AccessibleObject)?.isAccessible ?: true) &&
                    (javaConstructor?.isAccessible ?: true)
        }
        else -> throw UnsupportedOperationException("Unknown callable: $this (${this::class.java})")
    }
