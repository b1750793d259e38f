package reflection.jvm

import fd.e_2
import fd.f_2

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter

import zc.e0_2
import zc.h0_2

/**
 * A type parameter with no upper bounds erases to Any.
 */
public val KClassifier.jvmErasure: KClass<*>
    get() = when (this) {
        is KClass<*> -> this
        is KTypeParameter ->
            // Prefer the first upper bound that is neither an interface nor an annotation class,
            // else the first upper bound, else Any
            (upperBounds.firstOrNull {
                // Throws ClassCastException for an upper bound that is not e0_2.
                val descriptor = (it as e0_2).g().X0().d()
                descriptor is e_2 && descriptor.v() != f_2.INTERFACE && descriptor.v() != f_2.ANNOTATION_CLASS
            } ?: upperBounds.firstOrNull())?.jvmErasure ?: Any::class
        else ->
            throw h0_2("Cannot calculate JVM erasure for type: $this")
    }

/**
 * Throws when the type has no classifier.
 */
public val KType.jvmErasure: KClass<*>
    get() = classifier?.jvmErasure ?: throw h0_2("Cannot calculate JVM erasure for type: $this")
