package updates

/** Set while a database update runs, so a second one is not started. */
object UpdateState {
    var isUpdating = false
}
