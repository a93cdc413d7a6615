/*
 * A content-type function that ignores its item and always returns null.
 */
package com.raltavan.app.ui.friends

internal object FriendsScreenDefaultContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
