// Stand-in for the flerken SDK's config table (com.netease.gpdd.flerken.db): keeps the values in memory.
package com.netease.gpdd.flerken.db

object ConfigTable {
    var installId: String? = null
}
