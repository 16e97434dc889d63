package app.data.page

import app.data.page.source.PageLinkSource

/** The page links, read from their source (made by PageLinkMapper) */
class PageBuilderLink(val source: PageLinkSource)
