package com.pelvinex.mobileEnablement.tlcmService.remote.data

import org.json.JSONArray

/** The backend's answer to a token list request: the tokens as it sent them. */
class ListTokenResponse(val tokens: JSONArray)
