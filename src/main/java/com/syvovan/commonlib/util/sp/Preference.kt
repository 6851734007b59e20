/*
 * Property delegate that reads and writes one SharedPreferences entry, keyed by name, in the file
 * preferenceName. The runtime type of default picks the getter, and the runtime type of the
 * written value picks the editor method. Every property access goes to SharedPreferences; only the
 * SharedPreferences object itself is kept.
 */
package com.syvovan.commonlib.util.sp

import android.content.Context
import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Preference<T>(val context: Context, val name: String, val default: T, val preferenceName: String = "default") : ReadWriteProperty<Any?, T> {

    /**
     * Opened lazily, so the file is first touched on the first get or set, not when the delegate
     * is built.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = findPreference(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <U> findPreference(name: String, default: U): U = with(prefs) {
        // Only Long, String, Int, Boolean and Float defaults are supported; any other type, or a
        // null default, throws.
        val res: Any = when {
            default is Long -> getLong(name, default)
            // A null from getString becomes an empty string, so the result always fits a non-null
            // String.
            default is String -> getString(name, default) ?: ""
            default is Int -> getInt(name, default)
            default is Boolean -> getBoolean(name, default)
            default is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }
        res as U
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously; a null or
     * unsupported value throws before anything is written.
     */
    private fun <U> putPreference(name: String, value: U) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can be saved into Preferences")
        }.apply()
    }
}
