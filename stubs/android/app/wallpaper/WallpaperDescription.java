// Stand-in for the Android host: android.app.wallpaper.WallpaperDescription, an API 36 class that
// Robolectric's wallpaper shadow (ShadowWallpaperManager) names and the SDK 35 runtime lacks. Only
// what that shadow calls.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    /** No crop hints: the wallpaper is shown whole. */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
