/*
 * Builds rounded-corner shapes for the UI as private values, so the Shapes set and the 20.dp shape
 * are reachable only inside this object.
 */
package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object AppTextStyles {
    /**
     * The large slot at 0.dp gives square corners, while the small and medium slots are rounded.
     */
    private val ContentPadding = Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(12.dp),
        large = RoundedCornerShape(0.dp)
    )

    private val DialogShape: Shape = RoundedCornerShape(16.dp)
    private val CaptionStyle: Shape = RoundedCornerShape(20.dp)

    /**
     * Only DialogShape is exposed, with 16.dp corners.
     */
    val dialogShape: Shape get() = DialogShape
}
