package app.apk.selection;

import android.widget.ImageView;

/**
 * Fills an ImageView with the thumbnail for the item at the given index.
 */
public interface ThumbnailLoader {
    void loadThumbnail(int index, ImageView imageView);
}
