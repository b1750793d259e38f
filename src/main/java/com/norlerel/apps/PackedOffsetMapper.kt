package com.norlerel.apps

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Maps a size to the offset of its far corner.
 */
class PackedOffsetMapper : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize): IntOffset = unpackOffset(size)

    /**
     * A 300×200 size gives (300, 200), so the panel starts one full size down and right and slides
     * to (0, 0).
     */
    fun unpackOffset(size: IntSize): IntOffset = IntOffset(size.width, size.height)
}
