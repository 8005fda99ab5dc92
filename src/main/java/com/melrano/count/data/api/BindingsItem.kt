package com.melrano.count.data.api

/** One role binding of a story role selection. */
class BindingsItem
