/*
 * Holds the matched media with the popup's headline and detail.
 */
package com.raltavan.app.ui.discover

import com.raltavan.app.data.model.Media

data class MatchUi(val media: Media, val headline: String, val detail: String)
