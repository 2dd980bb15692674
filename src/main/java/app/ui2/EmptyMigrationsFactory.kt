/*
 * Supplies a migration list that is always empty, for any Context.
 */
package app.ui2

import android.content.Context

class EmptyMigrationsFactory : (Context) -> List<Any> {
    override fun invoke(context: Context): List<Any> = emptyList()

    companion object {
        val EMPTY = EmptyMigrationsFactory()
    }
}
