/*
 * Turns an index into a list key by applying key to the item there.
 */
package com.raltavan.app.ui.friends

import kotlin.jvm.internal.Lambda

internal class ItemKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Lambda<Any>(1), Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
