package ui.settings

import app.prefs.DataStoreHolder
import app.prefs.PrefsStore
import app.prefs.PutStringAction

private suspend fun sendReportCoroutine(
    reportRepository: PrefsStore,
    message: String
) {
    // The message is only written to the store; the call suspends until edit returns.
    val ds = DataStoreHolder.getDataStore2(reportRepository.context)
    val action = PutStringAction(message)
    ds.edit(action)
}
