/*
 * Theme shapes: small and medium get 4dp rounded corners, large gets square 0dp corners.
 */
package common.ui.theme

import a0.RoundedCornerShape
import d0.Shapes
import f2.dp

val padding = Shapes(
    RoundedCornerShape(4.dp),
    RoundedCornerShape(4.dp),
    RoundedCornerShape(0.dp)
)
