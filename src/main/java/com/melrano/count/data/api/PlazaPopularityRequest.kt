package com.melrano.count.data.api

/** Body of the plaza popularity and multi-scene list requests. */
class PlazaPopularityRequest
