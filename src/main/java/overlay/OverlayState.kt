package overlay

/** Set while the call alert overlay is on screen. */
object OverlayState {
    var isShown = false
}
