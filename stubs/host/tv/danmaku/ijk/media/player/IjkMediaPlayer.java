// Stand-in for ijkplayer's native media player, a renderer that is not rebuilt here: the library
// loading calls that the plug-in makes. Nothing is loaded.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    /**
     * ijkplayer types this argument as IjkLibLoader, but this stub accepts any object and ignores
     * it.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
