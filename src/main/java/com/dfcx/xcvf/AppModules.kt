package com.dfcx.xcvf

import android.app.Application
import app.repository.FeedbackRepository
import app.weather.update.Action
import com.weather.repository.FeedbackViewModel
import com.weather.repository.UpdateRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The ViewModels that the screens ask Koin for */
val appModule = module {
    viewModel { UpdateRepository(app.repository.UpdateRepository(Action())) }
    viewModel { FeedbackViewModel(FeedbackRepository(Action())) }
    // weather tab
    viewModel { com.weather.repository.WeatherRepository(app.repository.WeatherRepository(Action())) }
}

fun startAppKoin(app: Application) {
    stopKoin()
    startKoin {
        androidContext(app)
        modules(appModule)
    }
}
