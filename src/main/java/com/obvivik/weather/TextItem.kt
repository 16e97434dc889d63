package com.obvivik.weather

/** An item of the text lists that TextItemListType reads with Gson */
class TextItem
