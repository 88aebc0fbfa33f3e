/*
 * Stand-in for com.mypopsy.maps.StaticMap (the static-maps builder library, served by no registry
 * here). Like it, it builds a Google Static Maps API URL from the parameters set on it.
 */
package com.mypopsy.maps

import java.net.URL
import java.net.URLEncoder

class StaticMap {
    enum class Type(val value: String) { ROADMAP("roadmap") }

    private val params = linkedMapOf<String, String>()

    fun center(latitude: Double, longitude: Double) = apply { params["center"] = "$latitude,$longitude" }

    fun type(type: Type) = apply { params["maptype"] = type.value }

    fun size(width: Int, height: Int) = apply { params["size"] = "${width}x$height" }

    fun zoom(zoom: Int) = apply { params["zoom"] = zoom.toString() }

    fun key(key: String) = apply { params["key"] = key }

    fun toURL() = URL(
        "https://maps.googleapis.com/maps/api/staticmap?" +
            params.entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
    )
}
