package com.melrano.count.data.model.remote.harem

/** One AI script of the script list. */
class AiScriptItemData
