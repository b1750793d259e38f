/*
 * Rebuilds a KFunction for a function object from the kotlin.Metadata annotation on its class. It
 * parses data1 and data2 into a name resolver and proto, builds a descriptor with p0_2.h, and
 * wraps the result in s_2. A class without the annotation, or with empty data1, gives null.
 */
package reflection.jvm

import be.g_2

import de.e_2

import kotlin.Metadata
import kotlin.reflect.KFunction

import se.v_2

import zc.j_2
import zc.p0_2
import zc.s_2

public fun <R> Function<R>.kotlinFunction(): KFunction<R>? {
    val lambdaClass = this::class.java
    val metadata = lambdaClass.getAnnotation(Metadata::class.java)
    if (metadata == null) return null
    val data1 = metadata.data1.takeIf(Array<String>::isNotEmpty) ?: return null
    val (nameResolver, proto) = de.i_2.j(data1, metadata.data2)

    val moduleData = e_2(metadata.metadataVersion, (metadata.extraInt and 8) != 0)

    val descriptor = p0_2.h(
        lambdaClass,
        proto,
        nameResolver,
        g_2(proto.n0()),
        moduleData,
        v_2::j
    )
    @Suppress("UNCHECKED_CAST")
    return s_2(j_2.d, descriptor) as KFunction<R>
}
