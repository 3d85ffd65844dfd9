// Stand-in for DanmakuFlameMaster's DanmakuTimer, under the scrambled name the app's imports give it
// (not served by any registry here): the DanmakuView's clock as reported to its callback.
package unnamed;

public class ya0 {
    /** The current time in ms. */
    public long a;
}
