/*
 * Writes a mind map or a list of mind maps with Java serialization into a new file in the app's
 * cache directory, then opens a share chooser for that file. Both export methods follow the same
 * path: pick a free file name, serialize the object, then build a share intent whose content URI
 * comes from a FileProvider. Any failure before sharing shows the export error toast and ends
 * without starting an activity.
 */
package com.lanlerio.schematicmind.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class Exporter {

    /**
     * MindMap and everything it references must be serializable; otherwise writeObject throws and
     * the error toast appears.
     */
    public static void exportMindMap(Context context, MindMap mindMap) {
        File outputFile = null;

        try {
            outputFile = getOutputFile(context);
            if(outputFile == null) {
                Toast.makeText(context, R.string.io_error_exporting, Toast.LENGTH_LONG).show();
                return;
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mindMap);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            Toast.makeText(context, R.string.io_error_exporting, Toast.LENGTH_LONG).show();
            return;
        }

        if(outputFile != null) {
            Intent shareIntent = createShareIntent(context, outputFile);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Same flow as exportMindMap but with a MindMapList as the serialized root, which lets
     * Importer tell the two kinds apart by type.
     */
    public static void exportMindMapList(Context context, MindMapList mindMapList) {
        File outputFile = null;

        try {
            outputFile = getOutputFile(context);
            if(outputFile == null) {
                Toast.makeText(context, R.string.io_error_exporting, Toast.LENGTH_LONG).show();
                return;
            }
            FileOutputStream fos = new FileOutputStream(outputFile);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(mindMapList);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            Toast.makeText(context, R.string.io_error_exporting, Toast.LENGTH_LONG).show();
            return;
        }

        if(outputFile != null) {
            Intent shareIntent = createShareIntent(context, outputFile);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Builds names from the default name, an optional number and the file ending, and returns the
     * first one that does not exist in the cache directory. Example: if the plain name and the (1)
     * name both exist, num 2 gives the (2) name. After 250 taken names it returns null.
     */
    private static File getOutputFile(Context context) {
        // Find a name for a file that isn't taken
        int num = 0;

        int MAX_TRIES = 250;
        while(num < MAX_TRIES) {
            String outputFileName = context.getString(R.string.io_default_file_name) + getFileNumberText(num)
                    + context.getString(R.string.io_default_file_ending);

            File file = new File(context.getCacheDir(), outputFileName);
            if(!file.exists()) {
                return file;
            }

            num++;
        }

        return null;
    }

    /**
     * Number 0 gives no suffix, so the first file carries the bare default name; any other number
     * appears in parentheses.
     */
    private static String getFileNumberText(int num) {
        if(num == 0) {
            return "";
        } else {
            return "(" + num + ")";
        }
    }

    private static Intent createShareIntent(Context context, File outputFile) {
        // The authority has to match a FileProvider declared for the app; otherwise getUriForFile
        // throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.lanlerio.schematicmind.fileprovider", outputFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The wildcard type lets any receiving app be offered, and the read grant lets that app
        // open the content URI.
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Wrapping the intent in a chooser shows the app picker with the share title on every
        // export.
        return Intent.createChooser(shareIntent, context.getResources().getString(R.string.io_default_share_text));
    }
}
