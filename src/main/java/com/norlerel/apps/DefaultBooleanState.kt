/*
 * Function0 whose invoke returns the k1_2 produced by d3_2.j from false.
 */
package com.norlerel.apps

import n0.d3_2
import n0.k1_2

class DefaultBooleanState : Function0<k1_2<Boolean>>
{
    override fun invoke(): k1_2<Boolean> {
        return d3_2.j(false, null, 2, null)
    }
}
