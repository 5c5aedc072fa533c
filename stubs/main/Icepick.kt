// Stand-in for icepick (not served here): saves and restores @State fields through the Bundle.
package icepick

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Field

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class State

object Icepick {
    fun saveInstanceState(target: Any, outState: Bundle?) {
        outState ?: return
        for ((key, field) in fields(target)) {
            // A value of any other type, such as a non-String CharSequence, is dropped here, while
            // icepick stores it.
            when (val value = field.get(target)) {
                null -> outState.putString(key, null)
                is Boolean -> outState.putBoolean(key, value)
                is Int -> outState.putInt(key, value)
                is Long -> outState.putLong(key, value)
                is String -> outState.putString(key, value)
                is Parcelable -> outState.putParcelable(key, value)
                is Serializable -> outState.putSerializable(key, value)
            }
        }
    }

    @Suppress("DEPRECATION")
    fun restoreInstanceState(target: Any, inState: Bundle?) {
        inState ?: return
        inState.classLoader = target.javaClass.classLoader
        for ((key, field) in fields(target)) {
            if (inState.containsKey(key)) field.set(target, inState.get(key))
        }
    }

    private fun fields(target: Any): List<Pair<String, Field>> =
        generateSequence<Class<*>>(target.javaClass) { it.superclass }.flatMap { c ->
            c.declaredFields.filter { it.isAnnotationPresent(State::class.java) }
                .map { it.isAccessible = true; "${c.name}.${it.name}" to it }
        }.toList()
}
