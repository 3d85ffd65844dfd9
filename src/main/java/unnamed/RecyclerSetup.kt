/*
 * Forwards each call to RecyclerViewBinder. The five methods without columnCount give a vertical
 * list, and the four that take it give a grid. A null view is left untouched, and a columnCount of
 * zero or less becomes one column.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The RecyclerSetup name of [RecyclerViewBinder]: vertical lists and grids. */
object RecyclerSetup {

    @JvmStatic
    fun bind(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    @JvmStatic
    fun attach(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    /**
     * initLinear is vertical only. No method here makes a horizontal row;
     * RecyclerViewBinder.bindHorizontal does that.
     */
    @JvmStatic
    fun initLinear(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    @JvmStatic
    fun initRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    @JvmStatic
    fun setup(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        RecyclerViewBinder.bind(context, rv, adapter)

    /**
     * Overload of setup: only the extra columnCount switches it from a vertical list to a grid,
     * e.g. setup(ctx, rv, a, 3) gives three columns.
     */
    @JvmStatic
    fun setup(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        RecyclerViewBinder.bindGrid(context, rv, adapter, columnCount)

    @JvmStatic
    fun setupGrid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        RecyclerViewBinder.bindGrid(context, rv, adapter, columnCount)

    @JvmStatic
    fun initGrid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        RecyclerViewBinder.bindGrid(context, rv, adapter, columnCount)

    @JvmStatic
    fun initGridRecycler(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        RecyclerViewBinder.bindGrid(context, rv, adapter, columnCount)
}
