package storage

/** A black (type 1) or white (type 2) list entry. */
class BlackListEntry(var number: String, var type: Int, var comment: String)
