/*
 * Holds reusable composable content for the media detail sheet's buttons. The trailer content
 * draws an 18 dp play icon followed by its label.
 */
package com.raltavan.app.ui.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object MediaDetailSheetLabels {
  // Content of the "Watch trailer" outlined button.
  internal val watchTrailer: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
    Text("  Watch trailer")
  }
}
