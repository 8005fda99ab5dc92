package com.melrano.count.data.model.remote.member

/** One member package. */
class MemberPackageData
