package com.pelvinex.mobileEnablement.displayCard.fetch

import android.content.Context
import okhttp3.HttpUrl

/** The request for this app's card info, at the backend given by scheme, host and port. */
class CardRequest(context: Context, scheme: String, host: String, port: Int) {
    val url: HttpUrl = HttpUrl.Builder()
        .scheme(scheme)
        .host(host)
        .port(port)
        .addPathSegment("card-info")
        .addPathSegment(context.packageName)
        .build()
}
