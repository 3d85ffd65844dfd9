/*
 * Forwards to RecyclerViewBinder under four names. bindAdapter keeps the caller's layout manager,
 * and the other three each set up a vertical list.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The RecyclerHelper name of [RecyclerViewBinder]. */
object RecyclerHelper {

    /**
     * Unlike RecyclerViewBinder.bindAdapter, which builds a horizontal row from a context, this
     * one takes and keeps the given manager.
     */
    @JvmStatic
    fun bindAdapter(manager: RecyclerView.LayoutManager, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(manager, rv, adapter)

    @JvmStatic
    fun initRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    @JvmStatic
    fun setup(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    @JvmStatic
    fun setupRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)
}
