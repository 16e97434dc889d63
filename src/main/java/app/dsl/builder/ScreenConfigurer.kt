package app.dsl.builder

import app.data.weather.WeatherCache
import app.data.weather.WeatherClient
import app.repository.WeatherRepository
import app.data.weather.WeatherService
import org.koin.core.module.Module

object ScreenConfigurer : (Module) -> Unit {

    // Registers each class as a singleton definition in the given module
    override fun invoke(module: Module) {
        module.single { WeatherRepository() }
        module.single { WeatherService() }
        module.single { WeatherCache() }
        module.single { WeatherClient() }
    }
}
