// Stand-in for DanmakuFlameMaster's master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
// (not served by any registry here): the app only names the type (as the draw state of a renderer).
package master.flame.danmaku.danmaku.model.android;

public abstract class BaseCacheStuffer {
}
