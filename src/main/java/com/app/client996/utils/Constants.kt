package com.app.client996.utils

/**
 * TokenModule answers this when nothing is stored, so it means "signed out".
 */
const val DEF_VALUE = ""

/**
 * Subscription.type values: a VIP subscription for one factory and the normal one every buyer needs.
 */
const val SUBSCRIBE_VIP = "vip"
const val SUBSCRIBE_NORMAL = "normal"

/**
 * SlideshowFragment types: DETAIL pages open the full-screen gallery on tap, FULL_SCREEN pages do not.
 */
const val DETAIL = "detail"
const val FULL_SCREEN = "full_screen"

/**
 * The server's media address, which the images it serves start with (picked files do not): the
 * base URL setting of di/NetworkModule with "media/" in place of "api/".
 */
val DEFAULT_URL: String =
    System.getProperty("client996.baseUrl", "http://203.0.113.10/api/").substringBefore("api/") + "media/"
