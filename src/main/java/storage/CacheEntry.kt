package storage

/** Position of a record being read from a numbers database file. */
class CacheEntry {
    var count = 0L
    var index = 0L
    var length = 0L
    var path = ""
    var key = ""
}
