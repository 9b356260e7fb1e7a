package com.talbetix.smdd.b_client.ui.web_view

/**
 * Intent extra keys shared by intentFor and initLoadUrl; both sides must use the same constant.
 */
const val WEB_VIEW_URL = "web_url"

const val WEB_VIEW_TITLE = "web_title"
