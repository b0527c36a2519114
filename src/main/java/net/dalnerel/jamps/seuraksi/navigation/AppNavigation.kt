package net.dalnerel.jamps.seuraksi.navigation

import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import net.dalnerel.jamps.seuraksi.R

/** The signed-in tabs, in the order of the tab row. */
enum class AppDestination(@StringRes val labelRes: Int) {
    Home(R.string.tab_home),
    Activities(R.string.tab_activities),
    Scheduling(R.string.tab_scheduling),
    Groups(R.string.tab_groups),
    Chat(R.string.tab_chat),
    Friends(R.string.tab_friends),
    Dating(R.string.tab_dating),
    Discovery(R.string.tab_discovery),
    Notifications(R.string.tab_notifications),
    Profile(R.string.tab_profile),
    Feedback(R.string.tab_feedback),
    Moderation(R.string.tab_moderation),
    Voice(R.string.tab_voice),
    Backend(R.string.tab_backend),
    Settings(R.string.tab_settings),
}

/** Holds the current tab, so handlers can move the user to another one. */
class AppNavigationViewModel : ViewModel() {
    var current by mutableStateOf(AppDestination.Home)
        private set

    fun navigate(destination: AppDestination) {
        current = destination
    }
}
