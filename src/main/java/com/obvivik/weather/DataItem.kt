package com.obvivik.weather

/** An item of the data lists that DataItemListType reads with Gson */
class DataItem
