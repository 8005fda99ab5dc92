package com.melrano.count.data.api

/** Body of a plaza tag options request. */
class PlazaTagOptionsRequest
