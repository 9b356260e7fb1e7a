/*
 * Wraps a map from integer keys to Fragment factories in a Serializable type with a plain
 * read-write property.
 */
package com.talbetix.smdd.b_client.utils

import androidx.fragment.app.Fragment

import java.io.Serializable

class SerializableMap(map: Map<Int, () -> Fragment>) : Serializable {
    var map:Map<Int, () -> Fragment> = map
        get() = field
        set(map) {
            field = map
        }
}
