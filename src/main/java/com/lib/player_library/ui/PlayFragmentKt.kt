package com.lib.player_library.ui

/**
 * Bundle key for videoTitle; its string value differs from the constant's name.
 */
const val ARG_VIDEO_TITLE = "VIDEO_AUTH"

const val ALLOW_4G_PLAY = "ALLOW_4G_PLAY"
