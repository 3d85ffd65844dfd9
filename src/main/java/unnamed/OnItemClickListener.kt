/*
 * Single-method callback taking a position and the item there.
 */
package unnamed

interface OnItemClickListener {
    fun onItemClick(position: Int, item: Any)
}
