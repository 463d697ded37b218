package settings

import androidx.lifecycle.ViewModel

/** View model of the settings tab. */
class SettingsViewModel : ViewModel()
