package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd

/**
 * Auto play of the video rows of a list: when scrolling stops, the first row in the visible
 * range whose player is fully on screen starts playing; while scrolling, the playing video is
 * released once less than the given share of it is still visible. Works on any JiaoZi player
 * (cn.jzvd.Jzvd and the app's players built on it).
 */
object VideoAutoPlayHelper {

    /**
     * Starts the player of the first fully visible row among [first]..[last]. [videoId] is the
     * player's id in the row (or a view inside the row that holds the player).
     */
    @JvmStatic
    fun playVisibleVideo(context: Context?, recyclerView: RecyclerView?, videoId: Int, first: Int, last: Int) {
        val manager = recyclerView?.layoutManager ?: return
        for (position in first..last) {
            val item = manager.findViewByPosition(position) ?: continue
            val player = findPlayer(item, videoId) ?: continue
            val rect = Rect()
            if (!player.getLocalVisibleRect(rect) || rect.height() < player.height) continue
            if (Jzvd.CURRENT_JZVD !== player) {
                player.startVideo()
            }
            return
        }
    }

    /** Releases the playing video when less than [ratio] of its height is visible. */
    @JvmStatic
    fun stopInvisibleVideo(first: Int, last: Int, ratio: Float) {
        val current: View = Jzvd.CURRENT_JZVD ?: return
        val rect = Rect()
        val visible = current.isShown && current.getLocalVisibleRect(rect)
        if (!visible || current.height <= 0 || rect.height() < current.height * ratio) {
            Jzvd.releaseAllVideos()
        }
    }

    @JvmStatic
    fun autoPlay(context: Context?, recyclerView: RecyclerView?, videoId: Int, first: Int, last: Int) =
        playVisibleVideo(context, recyclerView, videoId, first, last)

    @JvmStatic
    fun autoPlayVideo(context: Context?, recyclerView: RecyclerView?, videoId: Int, first: Int, last: Int) =
        playVisibleVideo(context, recyclerView, videoId, first, last)

    @JvmStatic
    fun onScrollIdle(context: Context?, recyclerView: RecyclerView?, videoId: Int, first: Int, last: Int) =
        playVisibleVideo(context, recyclerView, videoId, first, last)

    @JvmStatic
    fun autoPlayVisible(first: Int, last: Int, ratio: Float) = stopInvisibleVideo(first, last, ratio)

    @JvmStatic
    fun onScroll(first: Int, last: Int, ratio: Float) = stopInvisibleVideo(first, last, ratio)

    private fun findPlayer(item: View, videoId: Int): Jzvd? {
        val view = item.findViewById<View>(videoId)
        if (view is Jzvd) return view
        return firstPlayer(item)
    }

    private fun firstPlayer(view: View): Jzvd? {
        if (view is Jzvd) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = firstPlayer(view.getChildAt(i))
                if (found != null) return found
            }
        }
        return null
    }
}
