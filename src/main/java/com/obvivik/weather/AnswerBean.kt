/*
 * Holds a page of BrainsBean entries, with paging counts kept as strings.
 */
package com.obvivik.weather

data class AnswerBean(val total: String,val pagenum: String,val pagesize: String,
                      var list: List<BrainsBean>? = null)
