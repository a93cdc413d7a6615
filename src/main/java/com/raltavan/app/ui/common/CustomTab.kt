package com.raltavan.app.ui.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens [url] in a custom tab. A context that is not an Activity cannot start one in its own
 * task, so the tab gets a new task; with no browser installed nothing opens.
 */
fun openCustomTab(context: Context, url: String) {
    val tab = CustomTabsIntent.Builder().build()
    if (context !is Activity) tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        tab.launchUrl(context, Uri.parse(url))
    } catch (e: ActivityNotFoundException) {
        // Nothing can handle the link; the tap is ignored.
    }
}
