package com.melrano.count.data.model.remote.square

/** Plaza tag tree of one tab. */
class PlazaTagOptionsTreeData
