/*
 * Looks up drawables by name at run time (flags by lowercased country code, avatars by picture
 * name) with getIdentifier, where 0 means no such drawable.
 */
package app.core

import android.content.Context
import com.velteno.jallalor.R

object DrawableResolver {

    /** The drawable's id, or -1 when no drawable has that name; callers draw only ids >= 0. */
    fun getDrawableId(name: String, context: Context): Int {
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) -1 else id
    }

    /** The drawable's id, or the generic ic_ai avatar when no drawable has that name. */
    fun resolveOrPlaceholder(name: String, context: Context): Int {
        val id = getDrawableId(name, context)
        return if (id < 0) R.drawable.ic_ai else id
    }
}
