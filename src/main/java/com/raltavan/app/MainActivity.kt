package com.raltavan.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.raltavan.app.ui.RaltaVanRoot
import com.raltavan.app.ui.theme.RaltaVanTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { RaltaVanTheme { RaltaVanRoot() } }
    }
}
