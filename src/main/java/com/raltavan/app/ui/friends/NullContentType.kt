/*
 * Content-type function that returns null for every item, whatever the item is.
 */
package com.raltavan.app.ui.friends

import kotlin.jvm.internal.Lambda

internal object NullContentType: Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
