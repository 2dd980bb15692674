/*
 * Stores this notification's id as the read notification id through the view model's preferences
 * manager.
 */
package ui.home

import com.galberen.vpn.data.model.NotificationData

class DismissNotificationLambda(
    private val viewModel: HomeViewModel,
    private val notification: NotificationData
) {
    suspend operator fun invoke() {
        viewModel.preferencesManager.setNotificationReadId(notification.id)
    }
}
