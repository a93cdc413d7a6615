package com.raltavan.app.ui.friends

private class GroupCreateItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Throws IndexOutOfBoundsException if index is outside 0 until items.size.
        return key.invoke(items[index])
    }
}
