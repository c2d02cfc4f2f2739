package app.apk.selection;

import android.widget.ImageView;

/**
 * Handles a tap on the app at the given index of the shown list, with its row's icon.
 */
public interface AppClickListener {
    /**
     * The index counts rows as shown, so under a search it is not a position in the full list.
     */
    void onAppClick(int index, ImageView imageView);
}
