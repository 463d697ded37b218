package statusmodel

import androidx.lifecycle.ViewModel

/** View model of the status tab. */
class StatusViewModel : ViewModel()
