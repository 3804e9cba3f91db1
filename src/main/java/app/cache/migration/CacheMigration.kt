package app.cache.migration

import o.u.a.b

/**
 * Ties each migration object to the exact schema step it covers.
 */
abstract class CacheMigration(val startVersion: Int, val endVersion: Int) : o.s.k.a(startVersion, endVersion) {

    abstract override fun a(db: b)
}
