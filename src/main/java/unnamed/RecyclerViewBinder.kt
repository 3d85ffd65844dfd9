/*
 * Every public method ends in one of three private builders or in apply, and apply alone writes
 * the layout manager and then the adapter onto the view. vertical, horizontal and grid each check
 * for a null view first, pick the context through ctx and build a new, non-reversed manager on
 * every call. Binding the same view again therefore replaces its manager. The public names are
 * aliases, and the layout comes from the builder a name calls, not from the name: bindAdapter, for
 * one, gives a horizontal row.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives a RecyclerView its layout manager and adapter in one call: a vertical list, a
 * horizontal row, or a grid of a given number of columns. A null view is skipped. The context
 * is the view's own when none is given.
 */
object RecyclerViewBinder {

    /** Columns of [bindDefaultGrid]. */
    private const val DEFAULT_COLUMNS = 2

    /**
     * The manager is set before the adapter. A null adapter is passed straight through, so the
     * view ends up with a manager and no adapter.
     */
    private fun apply(rv: RecyclerView?, manager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>?) {
        if (rv == null) return
        rv.layoutManager = manager
        rv.adapter = adapter
    }

    /**
     * A given context always wins; only a null one falls back to the view's own, which is what
     * lets bindSimple and bindDefaultGrid pass null.
     */
    private fun ctx(context: Context?, rv: RecyclerView): Context = context ?: rv.context

    private fun vertical(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        // The check is repeated here, before apply's own, because ctx needs a non-null view to
        // read its context from.
        if (rv == null) return
        apply(rv, LinearLayoutManager(ctx(context, rv), RecyclerView.VERTICAL, false), adapter)
    }

    private fun horizontal(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        if (rv == null) return
        apply(rv, LinearLayoutManager(ctx(context, rv), RecyclerView.HORIZONTAL, false), adapter)
    }

    private fun grid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columns: Int) {
        if (rv == null) return
        // A columns value of 0 or less becomes 1 so GridLayoutManager gets a span count of at
        // least one: grid(c, rv, a, -2) builds a one-column grid.
        apply(rv, GridLayoutManager(ctx(context, rv), if (columns > 0) columns else 1), adapter)
    }

    /** A vertical list. */
    @JvmStatic
    fun bind(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    /** With the caller's own layout manager. */
    @JvmStatic
    fun bind(manager: RecyclerView.LayoutManager, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        apply(rv, manager, adapter)

    /** A grid of [columnCount] columns. */
    @JvmStatic
    fun bind(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    /**
     * Despite sharing its name with RecyclerHelper.bindAdapter, this lays items out horizontally
     * and takes a context, not a layout manager.
     */
    @JvmStatic
    fun bindAdapter(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = horizontal(context, rv, adapter)

    @JvmStatic
    fun bindLinear(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun bindList(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    /**
     * The columnCount overload of bindList builds a grid, not a list; bindList(c, rv, a, 1) gives
     * a one-column grid.
     */
    @JvmStatic
    fun bindList(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    @JvmStatic
    fun bindVertical(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    /**
     * Has no context parameter, so the manager is always built from the view's own context.
     */
    @JvmStatic
    fun bindSimple(rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(null, rv, adapter)

    @JvmStatic
    fun bindHorizontal(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = horizontal(context, rv, adapter)

    @JvmStatic
    fun bindGrid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    /**
     * Two columns from DEFAULT_COLUMNS, with the context taken from the view.
     */
    @JvmStatic
    fun bindDefaultGrid(rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = grid(null, rv, adapter, DEFAULT_COLUMNS)

    @JvmStatic
    fun initGrid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    @JvmStatic
    fun initRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun initXRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun setUpRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun setupRecyclerView(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun setup(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    /**
     * Like bind and bindList, setup switches from a vertical list to a grid when a column count is
     * added.
     */
    @JvmStatic
    fun setup(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    @JvmStatic
    fun setupGrid(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?, columnCount: Int) =
        grid(context, rv, adapter, columnCount)

    @JvmStatic
    fun setupList(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun setupVertical(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = vertical(context, rv, adapter)

    @JvmStatic
    fun setupHorizontal(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) = horizontal(context, rv, adapter)

    @JvmStatic
    fun setupHorizontalList(context: Context?, rv: RecyclerView?, adapter: RecyclerView.Adapter<*>?) =
        horizontal(context, rv, adapter)
}
