package recent

import androidx.lifecycle.ViewModel

/** View model of the recent calls tab. */
class RecentViewModel : ViewModel()
