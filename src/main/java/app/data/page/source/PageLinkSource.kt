package app.data.page.source

/** Where PageBuilderLink reads the page links from */
class PageLinkSource
