/*
 * Builds and shows an AlertDialog inside its constructor, so creating the object is its whole use
 * and no reference needs keeping.
 */
package com.syvitro.darkplayer.video.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.syvitro.darkplayer.video.data.PropertiesModel;

/**
 * Shows a video's properties as soon as it is created.
 */
public class MediaFilePropertiesDialog {
    public MediaFilePropertiesDialog(Context context, PropertiesModel properties) {
        // The fields go one per line in the order name, location, resolution, duration, size, and
        // a null field prints as the text null; the Ok button has no listener and only closes the
        // dialog.
        new AlertDialog.Builder(context).setTitle("Properties")
                .setMessage("Name: " + properties.getFileName()
                        + "\nLocation: " + properties.getLocation()
                        + "\nResolution: " + properties.getResolution()
                        + "\nDuration: " + properties.getDuration()
                        + "\nSize: " + properties.getSize())
                .setPositiveButton("Ok", null)
                .show();
    }
}
