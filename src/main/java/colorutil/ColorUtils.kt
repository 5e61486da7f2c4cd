package colorutil

import android.graphics.Color
import android.view.View
import app.eventloop.v_2
import h1.j0_2
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.pow
import l9.o_2
import o0.d_2
import q0.e_2
import app.compat.w0_2
import v7.f_2
import v7.t_2

open class ColorUtils : j0_2, o_2, f_2 {

    override fun a(view: View?) {}

    override fun c() {}

    override fun e(context: t_2): Any {
        val dataListener = context.a(t9.h_2::class.java)
        return r9.a_2()
    }

    override fun j(): Any {
        return ConcurrentHashMap<Any?, Any?>()
    }

    companion object {
        @JvmField
        val mOverflowFlags: BooleanArray = BooleanArray(3)

        @JvmField
        val INSTANCE: ColorUtils = ColorUtils()

        @JvmField
        val SHARED_DEFAULT: v_2 = v_2()

        @JvmField
        val SHARED_TYPE_ONE: w0_2 = w0_2(1)

        @JvmField
        val XYZ_TO_LMS_MATRIX =
            arrayOf(
                floatArrayOf(0.401288f, 0.650173f, -0.051461f),
                floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
                floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
            )

        @JvmField
        val LMS_TO_XYZ_MATRIX =
            arrayOf(
                floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
                floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
                floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
            )

        @JvmField
        val WHITE_POINT_D65 = floatArrayOf(95.047f, 100.0f, 108.883f)

        /**
         * Each row sums to the matching D65 white point entry divided by 100, so RGB (1, 1, 1)
         * maps to D65 white. The middle row sums to exactly 1.
         */
        @JvmField
        val RGB_TO_XYZ_MATRIX =
            arrayOf(
                floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
                floatArrayOf(0.2126f, 0.7152f, 0.0722f),
                floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
            )

        @JvmField
        val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

        @JvmStatic
        fun appendPlaceholders(builder: StringBuilder, placeholderCount: Int) {
            // A count of 3 appends ?,?,? and a count of 0 or less appends nothing.
            for (i in 0 until placeholderCount) {
                builder.append("?")
                if (i < placeholderCount - 1) {
                    builder.append(",")
                }
            }
        }

        /**
         * Pins a child widget's edges to the container's size along each axis
         * whose behaviour codes (container not 2, child 4) allow it.
         */
        @JvmStatic
        fun applyConstraints(
            constrainedWidget: e_2,
            guideline: d_2,
            widget: q0.d_2
        ) {
            // Both axis markers are reset to -1 and set to 2 only for an axis that gets pinned
            // below.
            widget.p = -1
            widget.q = -1
            val horizontalDimensionBehaviour = constrainedWidget.V[0]
            if (horizontalDimensionBehaviour != 2 && widget.V[0] == 4
            ) {
                val left = widget.K
                val start_g = left.g
                val right = constrainedWidget.r() - widget.M.g
                left.i = guideline.k(left)
                widget.M.i = guideline.k(widget.M)
                guideline.d(widget.K.i, start_g)
                guideline.d(widget.M.i, right)
                widget.p = 2
                widget.b0 = start_g
                // Example: start 10, r() 200 and M.g 20 give an end of 180 and an X of 170, which
                // is then raised to e0 if smaller.
                widget.X = right - start_g
                if (widget.X < widget.e0) {
                    widget.X = widget.e0
                }
            }
            val verticalDimensionBehaviour = constrainedWidget.V[1]
            if (verticalDimensionBehaviour != 2 && widget.V[1] == 4
            ) {
                val top = widget.L
                val start_g = top.g
                val right = constrainedWidget.l() - widget.N.g
                top.i = guideline.k(top)
                widget.N.i = guideline.k(widget.N)
                guideline.d(widget.L.i, start_g)
                guideline.d(widget.N.i, right)
                // O is pinned at start_g plus d0 only when d0 is positive or j0 is 8.
                if (widget.d0 > 0 || widget.j0 == 8) {
                    val center = widget.O
                    center.i = guideline.k(center)
                    guideline.d(widget.O.i, start_g + widget.d0)
                }
                widget.q = 2
                widget.c0 = start_g
                widget.Y = right - start_g
                if (widget.Y < widget.f0) {
                    widget.Y = widget.f0
                }
            }
        }

        /**
         * Check if a flag is set.
         *
         * @param value value containing flags
         * @param flag  flag to check
         * @return true if the flag is set, false otherwise
         */
        @JvmStatic
        fun hasFlag(value: Int, flag: Int): Boolean {
            // True only when every bit of flag is set in value, so a flag of 0 always matches.
            return (value and flag) == flag
        }

        /**
         * Converts an L\* value (D65) to an ARGB color value.
         *
         * @param lstar the L\* value, in range [0,100]
         * @return the ARGB color value representative of the L\* value
         */
        @JvmStatic
        fun labToArgb(lstar: Float): Int {
            // Inputs below 1 and above 99 are clamped to pure black and white without conversion.
            if (lstar < 1.0f) {
                return Color.BLACK
            }
            if (lstar > 99.0f) {
                return Color.WHITE
            }

            // Example: L* = 50 gives y = 66 / 116 = 0.5690, and y cubed = 0.1842, which becomes Y
            // = 18.42 after scaling by the white point.
            val y = (lstar + 16.0f) / 116.0f

            var x: Float
            var z: Float

            // x and z start from the same value as y, so the color is a neutral grey for the given
            // L*.
            x = y
            z = y
            val thresh = 8.0f

            // compute y before converting back to XYZ
            val translatedY =
                if (lstar > thresh) {
                    y * y * y
                } else {
                    lstar / 903.2963f
                }

            var xyz: Float = y * y * y
            var isSmall: Boolean = xyz <= 0.008856452f
            xyz = (if (isSmall) (y * 116f - 16.0f) / 903.2963f else xyz)
            x = xyz

            xyz = z * z * z
            isSmall = xyz <= 0.008856452f
            xyz = (if (isSmall) (z * 116f - 16.0f) / 903.2963f else xyz)
            z = xyz

            return androidx.core.graphics.ColorUtils.XYZToColor(
                (x * WHITE_POINT_D65[0]).toDouble(),
                (translatedY * WHITE_POINT_D65[1]).toDouble(),
                (z * WHITE_POINT_D65[2]).toDouble()
            )
        }

        /**
         * Convert sRGB 8-bit int to a linear RGB float in the range [0,100] instead of the more
         * conventional [0,1].
         *
         * @param rgbComponent A single red, green or blue component to convert.
         * @return Linear RGB component.
         */
        @JvmStatic
        fun linearizeChannel(rgbComponent: Int): Float {
            // Example: 255 gives 100, 0 gives 0, and 128 gives about 21.6. Values at or below
            // 0.04045 use the linear segment instead of the power curve.
            val normalized = rgbComponent / 255.0f
            val linearized: Float
            linearized =
                if (normalized <= 0.04045f) normalized / 12.92f
                else (((normalized + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble())).toFloat()
            return linearized * 100.0f
        }

        @JvmStatic
        fun middleGrayLuminance(): Float {
            val middleGrayLightness = 50.0f
            // L* = 50 gives (66 / 116) cubed times 100, about 18.42.
            return ((middleGrayLightness + 16.0) / 116.0).pow(3.0).toFloat() * 100.0f
        }

        /**
         * Reads a system property as a long, returning [defaultValue] when it is absent
         * or unreadable and failing when it is malformed or outside [minValue]..[maxValue].
         */
        @JvmStatic
        fun getSystemLongProperty(
            name: String,
            defaultValue: Long,
            minValue: Long,
            maxValue: Long
        ): Long {
            var value: String? = null
            try {
                // A SecurityException is treated like an absent property, so the default is
                // returned.
                value = System.getProperty(name)
            } catch (e: SecurityException) {
            }
            if (value == null) {
                return defaultValue
            }
            // A non-numeric value throws IllegalStateException rather than falling back to the
            // default. The default itself is never range-checked.
            val parsed = value.toLongOrNull()
                ?: error("System property '$name' has unrecognized value '$value'")
            if (parsed !in minValue..maxValue) {
                error("System property '$name' should be in range $minValue..$maxValue, but is '$parsed'")
            }
            return parsed
        }

        /**
         * Int variant of [getSystemLongProperty]; bit 4 of [defaultsMask] selects a minimum
         * of 1 and bit 8 a maximum of [Int.MAX_VALUE].
         */
        @JvmStatic
        fun getSystemIntProperty(
            name: String,
            defaultValue: Int,
            minValue: Int,
            maxValue: Int,
            defaultsMask: Int
        ): Int {
            // Both bounds stay within Int range, so the final toInt never truncates. Example:
            // defaultsMask 12 checks the range 1..Int.MAX_VALUE.
            return getSystemLongProperty(
                name,
                defaultValue.toLong(),
                (if ((defaultsMask and 4) != 0) 1 else minValue).toLong(),
                (if ((defaultsMask and 8) != 0) Int.MAX_VALUE else maxValue).toLong()
            ).toInt()
        }

        @JvmStatic
        fun collectionToArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            var result = EMPTY_ARRAY
            // An empty collection returns the shared EMPTY_ARRAY, so callers must not write into
            // the result.
            if (size != 0) {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    result = arrayOfNulls(size)
                    var i = 0
                    while (true) {
                        val next = i + 1
                        result[i] = iterator.next()
                        if (next >= result.size) {
                            if (!iterator.hasNext()) {
                                return result
                            }
                            // grow by half, capped just below Int.MAX_VALUE
                            var newSize = next * 3 + 1 ushr 1
                            // next * 3 can overflow to a negative or small value, so any result
                            // not above next falls back to the cap. An array already at the cap
                            // cannot grow and throws.
                            if (newSize <= next) {
                                newSize = 2147483645
                                if (next >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                            }
                            // Example: with next = 4 the new size is 13 ushr 1 = 6.
                            result = Arrays.copyOf(result, newSize)
                        } else if (!iterator.hasNext()) {
                            // The iterator yielded fewer elements than size reported, so the array
                            // is trimmed to the count actually read.
                            result = Arrays.copyOf(result, next)
                            return result
                        }
                        i = next
                    }
                }
            }
            return result
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun collectionToArrayInto(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            val size = collection.size
            var i = 0
            if (size == 0) {
                // An empty collection only nulls the first slot and returns the caller's array.
                if (array.size > 0) {
                    array[0] = null
                }
            } else {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    var result: Array<Any?> =
                        if (size <= array.size) {
                            array
                        } else {
                            // A larger array is created with the same component type as the one
                            // passed in, so the result keeps its runtime element type.
                            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                        }
                    while (true) {
                        val next = i + 1
                        result[i] = iterator.next()
                        if (next >= result.size) {
                            if (!iterator.hasNext()) {
                                // If the elements fill the array exactly, no null marker is
                                // written.
                                return result
                            }
                            // grow by half, capped just below Int.MAX_VALUE
                            var newSize = next * 3 + 1 ushr 1
                            if (newSize <= next) {
                                newSize = 2147483645
                                if (next >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                            }
                            result = Arrays.copyOf(result, newSize)
                        } else if (!iterator.hasNext()) {
                            if (result === array) {
                                // When the elements fit in the caller's array, the slot after the
                                // last one is nulled to mark the end. next is below array.size on
                                // this branch, so the write stays in bounds.
                                array[next] = null
                                return array
                            }
                            return Arrays.copyOf(result, next)
                        }
                        i = next
                    }
                }
                if (array.size > 0) {
                    array[0] = null
                }
            }
            return array
        }
    }
}
