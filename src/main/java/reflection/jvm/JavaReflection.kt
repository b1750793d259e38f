/*
 * Maps Kotlin reflection objects to their Java counterparts and back. Constructors and methods
 * both come from p0_2.b(this) and are told apart by casting its member to Constructor or Method,
 * so the wrong kind gives null rather than an exception. Getters and setters reuse javaMethod on
 * the property's accessor. In the other direction, kotlinProperty searches a package container or
 * the declaring class for the property whose javaField equals the given field.
 */
package reflection.jvm

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.lang.reflect.Type

import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KType

import wc.t_2

import zc.e0_2
import zc.p0_2
import zc.x_2

public val <T> KFunction<T>.javaConstructor: Constructor<T>?
    get() {
        val descriptor = p0_2.b(this)
        // A missing descriptor or member makes the getter return null early.
        val member = descriptor?.g()?.k() ?: return null

        @Suppress("UNCHECKED_CAST")
        return member as? Constructor<T>
    }

public val KProperty<*>.javaField: Field?
    get() = p0_2.d(this)?.v()

public val KProperty<*>.javaGetter: Method?
    get() = getter.javaMethod

public val KFunction<*>.javaMethod: Method?
    get() {
        val descriptor = p0_2.b(this)
        return descriptor?.g()?.k() as? Method
    }

public val KMutableProperty<*>.javaSetter: Method?
    get() = setter.javaMethod

/**
 * Falls back to t_2.f when b() is null or the KType is not e0_2.
 */
public val KType.javaType: Type
    get() = (this as? e0_2)?.b() ?: t_2.f(this)

// Package container for members declared in file facades and multifile classes, else null
private val Member.kotlinClassOf: KDeclarationContainer?
    get() {
        val header = kd.f_2.c.a(declaringClass)
        val comp = header?.a()?.c()

        // Only file facades and multifile classes get a package container; any other class yields
        // null, which sends kotlinProperty to the class-based search.
        return when (comp) {
            yd.a_2.a_3.FILE_FACADE, yd.a_2.a_3.MULTIFILE_CLASS, yd.a_2.a_3.MULTIFILE_CLASS_PART ->
                x_2(declaringClass)

            else -> null
        }
    }

public val Field.kotlinProperty: KProperty<*>?
    get() {
        // Synthetic fields return null before any search is made.
        if (isSynthetic) {
            return null
        } else {
            val kotlinClass = kotlinClassOf
            if (kotlinClass != null) {
                return kotlinClass.members
                    .filterIsInstance<KProperty<*>>()
                    .find {
                        it.javaField == this
                    }
            } else {
                // With no package container, the search falls back to the properties collected
                // from the declaring class by xc.c_2.a.
                return xc.c_2.a(declaringClass.kotlin).find { it.javaField == this }
            }
        }
    }
