/*
 * A function object that builds a new LocationHelper on each invocation.
 */
package app.city.data

object LocationProviderFactory : () -> LocationHelper {
    override fun invoke(): LocationHelper {
        return LocationHelper()
    }
}
