package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raltavan.app.data.model.FriendInfo

@Suppress("FunctionName", "USELESS_CAST")
internal class RequestItemContent(private val items: List<Any?>, private val vm: FriendsViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a FriendInfo; any other element, null included, makes this cast
        // throw.
        val friend = (items[index] as FriendInfo)
        // Invoked inside a lambda: the Compose compiler gives a class that implements a composable
        // function type no invoke the runtime can call, so passing the class itself fails.
        FriendRow(friend) { AcceptRejectButtons(vm, friend)() }
    }
}
