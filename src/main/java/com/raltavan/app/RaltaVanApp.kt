package com.raltavan.app

import android.app.Application
import com.raltavan.app.di.AppContainer

class RaltaVanApp : Application() {
    /** Built on first use, so a host can set the API override before the first screen reads it. */
    val container: AppContainer by lazy { AppContainer(this) }
}
