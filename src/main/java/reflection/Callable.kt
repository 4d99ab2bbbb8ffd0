/*
 * Describes a reflective member that can be invoked with an argument array, and provides a shared
 * check that the array's length matches the member's arity before a call.
 */
package reflection

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Type

/**
 * A reflective member that can be invoked with an array of arguments.
 *
 * @param <M> the type of the underlying member
 */
interface Callable<M : Member?> {
    fun member(): M
    fun parameterTypes(): List<Type?>

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun call(args: Array<Any?>?): Any?
    fun returnType(): Type?

    companion object {
        // Throws IllegalArgumentException when the counts differ; for example, an arity of 2 with
        // 3 arguments fails.
        fun <M : Member?> checkArguments(callable: Callable<out M?>, args: Array<Any?>) {
            require(callable.parameterTypes().size == args.size) {
                "Callable expects ${callable.parameterTypes().size} arguments, " +
                        "but ${args.size} were provided."
            }
        }
    }
}
