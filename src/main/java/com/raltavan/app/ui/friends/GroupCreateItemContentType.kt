package com.raltavan.app.ui.friends

private class GroupCreateItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // Throws IndexOutOfBoundsException if p1 is outside 0 until items.size.
        return contentType.invoke(items[p1])
    }
}
