/*
 * Adapts a framework ActionMode.Callback so it can be used where AppCompat expects its own
 * ActionMode.Callback. Each support callback is forwarded with the support mode replaced by a
 * WrappedActionMode and the menu or item replaced by framework-facing wrappers. Mode and menu
 * wrappers are cached, so the framework callback sees the same wrapper object for the same support
 * object across create, prepare and destroy.
 */
package compat

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenuItem

import androidx.appcompat.view.ActionMode as SupportActionMode
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.appcompat.view.menu.MenuWrapperICS

internal class ActionModeWrapper(
    private val mContext: Context,
    private val mCallback: ActionMode.Callback
) : SupportActionMode.Callback {

    /**
     * Gains one entry per distinct mode. Entries are not removed here, even after
     * onDestroyActionMode.
     */
    private val mWrappedActionModes: ArrayList<WrappedActionMode> = ArrayList()
    
    /**
     * Maps each support menu to its wrapper, so create and prepare calls on the same menu reuse
     * one wrapper.
     */
    private val mWrappedMenus: SimpleArrayMap<MenuBuilder, Menu> = SimpleArrayMap(0)

    override fun onPrepareActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        return mCallback.onPrepareActionMode(
            getWrapperForMode(mode),
            wrapMenu(menu as MenuBuilder)
        )
    }

    override fun onActionItemClicked(mode: SupportActionMode, item: MenuItem): Boolean {
        return mCallback.onActionItemClicked(
            getWrapperForMode(mode),
            MenuItemWrapperICS(mContext, item as SupportMenuItem)
        )
    }

    override fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        return mCallback.onCreateActionMode(
            getWrapperForMode(mode),
            wrapMenu(menu as MenuBuilder)
        )
    }

    override fun onDestroyActionMode(mode: SupportActionMode) {
        mCallback.onDestroyActionMode(getWrapperForMode(mode))
    }

    // Reuses the framework wrapper already created for this mode, else creates and remembers one
    private fun getWrapperForMode(mode: SupportActionMode): WrappedActionMode {
        for (wrapper in mWrappedActionModes) {
            // Matches by reference, so a distinct mode object always gets its own wrapper even if
            // it equals an earlier one.
            if (wrapper != null && wrapper.mode === mode) {
                return wrapper
            }
        }
        val wrapper = WrappedActionMode(mContext, mode)
        mWrappedActionModes.add(wrapper)
        return wrapper
    }

    private fun wrapMenu(menu: MenuBuilder): Menu {
        var wrapped = mWrappedMenus.get(menu)
        if (wrapped == null) {
            wrapped = MenuWrapperICS(mContext, menu)
            mWrappedMenus.put(menu, wrapped)
        }
        // The value is non-null here because it was either found in the map or just created and
        // stored.
        return wrapped!!
    }
}
