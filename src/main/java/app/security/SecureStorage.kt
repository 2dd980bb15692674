/*
 * Passes account credentials through to PrefsStore: the password goes to setPassword and the token
 * to saveAuthToken.
 */
package app.security

import app.prefs.PrefsStore

/**
 * 账号凭据存储：密码与 token 写入应用私有的 DataStore（PrefsStore），资料页与请求从那里读取。
 */
class SecureStorage(private val prefs: PrefsStore) {

    suspend fun savePassword(password: String) {
        prefs.setPassword(password)
    }

    suspend fun saveToken(token: String) {
        prefs.saveAuthToken(token)
    }
}
