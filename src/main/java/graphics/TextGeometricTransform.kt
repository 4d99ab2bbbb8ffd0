/*
 * Immutable value holding a horizontal text scale and skew. Equality and hashing use both fields,
 * so equal transforms hash alike.
 */
package graphics

class TextGeometricTransform constructor(
    val scaleX: Float = 1f,
    val skewX: Float = 0f,
) {
    companion object {
        /**
         * Uses the defaults, scale 1 and skew 0.
         */
        val identity = TextGeometricTransform()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextGeometricTransform) return false

        if (scaleX != other.scaleX) return false
        // Uses float !=, so a NaN field never equals another transform unless both are the same
        // object.
        if (skewX != other.skewX) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scaleX.hashCode()
        result = 31 * result + skewX.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextGeometricTransform(scaleX=$scaleX, skewX=$skewX)"
    }
}
