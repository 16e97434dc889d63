/*
 * Registers three page-model types as Koin factory definitions in the receiver module, each backed
 * by its own factory object. Each definition is built, given its body and kind, declared in the
 * module, and only then passed to 편다예다하다편하편.
 */
package app.dsl.builder

import com.app.page.PageOneAltModel
import com.app.page.PageOneModel
import com.app.page.PageTwoModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import uc608ub2e4ud558ud558ud3b8ud3b8ud558ub2e4ub2e4.ud558ub2e4ud3b8ud558ud3b8.uc608ud3b8uc608ud558ub2e4ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.uc608ud3b8uc608ud558ub2e4ud3b8.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8

object PageCacheSetup : (Module) -> Unit {
    // Registers a factory definition for each page model.
    override fun invoke(receiver: Module) {
        val pageOneFactory = PageOneCache
        // The two nulls leave the model class as the only thing identifying this definition.
        val pageOneDefinition = BeanDefinition<PageOneModel>(null, null, PageOneModel::class)
        pageOneDefinition.definition = pageOneFactory
        // Factory kind makes Koin run the definition anew on every lookup rather than keep one
        // shared instance.
        pageOneDefinition.kind = Kind.Factory
        // With override off, this does not replace an existing definition of the same type.
        receiver.declareDefinition(pageOneDefinition, Options(override = false))
        // Called after declaration, so the definition already has its body and kind.
        ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.편다예다하다편하편(pageOneDefinition)
        val pageOneAltFactory = PageOneAlt
        val pageOneAltDefinition = BeanDefinition<PageOneAltModel>(null, null, PageOneAltModel::class)
        pageOneAltDefinition.definition = pageOneAltFactory
        pageOneAltDefinition.kind = Kind.Factory
        receiver.declareDefinition(pageOneAltDefinition, Options(override = false))
        ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.편다예다하다편하편(pageOneAltDefinition)
        val pageTwoFactory = PageTwoCache
        val pageTwoDefinition = BeanDefinition<PageTwoModel>(null, null, PageTwoModel::class)
        pageTwoDefinition.definition = pageTwoFactory
        pageTwoDefinition.kind = Kind.Factory
        receiver.declareDefinition(pageTwoDefinition, Options(override = false))
        ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8.편다예다하다편하편(pageTwoDefinition)
    }
}
