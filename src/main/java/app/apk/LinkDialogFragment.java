/*
 * Builds an alert dialog from five texts, and its positive button can open the URL through an
 * ACTION_VIEW intent. The texts survive recreation: onSaveInstanceState stores them in the bundle,
 * and onCreateDialog reads them back before building. Which buttons appear depends on whether url
 * and negativeText are null.
 */
package app.apk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

public class LinkDialogFragment extends AppCompatDialogFragment {
    public String title;
    public String message;
    public String url;
    public String positiveText;
    public String negativeText;

    public LinkDialogFragment(String title, String message, String url, String positiveText, String negativeText) {
        this.title = title;
        this.message = message;
        this.url = url;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    // The framework recreates the dialog with this constructor; the texts come back from the saved state.
    public LinkDialogFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Array order is title, message, url, positive, negative, and onCreateDialog reads back by
        // the same indices, so both places must change together.
        outState.putStringArray("texts", new String[]{title, message, url, positiveText, negativeText});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the fragment was rebuilt through the empty constructor, so the
        // fields must be restored before the builder uses them.
        if (savedInstanceState != null) {
            String[] texts = savedInstanceState.getStringArray("texts");
            this.title = texts[0];
            this.message = texts[1];
            this.url = texts[2];
            this.positiveText = texts[3];
            this.negativeText = texts[4];
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With both a URL and a negative text there are two buttons, and the negative one is
        // labelled with the literal "close" rather than negativeText.
        if (negativeText != null && url != null) {
            builder.setMessage(message)
                    .setTitle(title).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Any failure, such as no app able to handle the URI, is
                                // swallowed, so the click then only closes the dialog.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton("close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else if (negativeText == null && url != null) {
            // URL but no negative text: a single button that opens the URL.
            builder.setMessage(message)
                    .setTitle(title).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            } catch (Exception e) {
                            }
                        }
                    });
        } else {
            // No URL: one button that only closes the dialog, labelled negativeText or "close"
            // when that is null.
            builder.setMessage(message)
                    .setTitle(title).setPositiveButton((negativeText != null?negativeText:"close"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
