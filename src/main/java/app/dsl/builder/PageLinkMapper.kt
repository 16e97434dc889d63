/*
 * Supplies a Koin definition function that builds a PageBuilderLink from the PageLinkSource
 * resolved in the requesting scope, ignoring any definition parameters.
 */
package app.dsl.builder

import app.data.page.PageBuilderLink
import app.data.page.source.PageLinkSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PageLinkMapper : (Scope, DefinitionParameters) -> PageBuilderLink {
    override fun invoke(receiver: Scope, it: DefinitionParameters): PageBuilderLink {
        val pageBuilderLink = PageBuilderLink(receiver.get(PageLinkSource::class, null, null))
        return pageBuilderLink
    }
}
