/*
 * Handles the install prompt's confirm button. With enough external storage it copies the bundled
 * installer into the cache directory and opens it with the package installer. Otherwise it
 * dismisses the popup and shows a toast.
 */
package com.oblaren.gbime.alph;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class InstallClickListener implements View.OnClickListener {
    final VoiceSearchPopup popup;

    InstallClickListener(VoiceSearchPopup voiceSearchPopup) {
        popup = voiceSearchPopup;
    }

    @Override
    public void onClick(View v) {
        // isStorageAvailable also sets popup.cacheDir, which copyAssetAndGetUri needs, so this
        // check must come first.
        if (popup.isStorageAvailable()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a context that isn't an activity requires NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String url = popup.copyAssetAndGetUri("file:///android_asset/GoogleVoice.apk",
                    popup.cacheDir + "/GoogleVoice.apk");
            System.out.println("read apk path = " + url);
            intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
            popup.context.startActivity(intent);

            popup.dismiss();
        } else {
            popup.dismiss();
            Toast.makeText(
                    popup.context,
                    popup.context.getResources().getText(R.string.operation_is_not_allowed),
                    Toast.LENGTH_LONG).show();
        }
    }

}
