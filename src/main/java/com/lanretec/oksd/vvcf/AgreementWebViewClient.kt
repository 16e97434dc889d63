/*
 * Declares a WebView client with no overrides, so it keeps WebViewClient's default handling.
 */
package com.lanretec.oksd.vvcf

import android.webkit.WebViewClient

class AgreementWebViewClient : WebViewClient()
