/*
 * Pairs an int type with one value, read back through two getters.
 */
package com.garmedor.translate.event

/**
 * An EventBus event of a given type carrying one value.
 */
class GenericEvent<T>(private val type: Int, private val data: T) {
    fun getType(): Int = type

    fun getData(): T = data
}
