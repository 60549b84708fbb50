package com.lanlerio.schematicmind.display.mindmap;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import java.io.File;
import java.io.FileOutputStream;

// Creates a Bitmap from a mind map and saves this to memory.
public class PngExporter {
    private static final int SMALL_SIZE = 1024;
    private static final int MEDIUM_SIZE = 2048;
    private static final int LARGE_SIZE = 4096;
    private static final boolean TRANSPARENT_BACKGROUND = true;
    private static final String DEFAULT_IMAGE_TITLE = "MindMap_";
    private static final String IMAGE_DESCRIPTION = "SchematicMind mind map";
    private static final String IMAGE_FOLDER = "SchematicMind";

    // request code for access permission
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 37;

    private MindMapActivity activity;

    public PngExporter(MindMapActivity activity) {
        this.activity = activity;
    }

    // print the mind map
    public void print(MindMap mindMap) {
        // Without the write permission only the request is started and nothing is exported; print
        // has to be called again after it is granted.
        if (checkAccess(activity)) {
            int size = MEDIUM_SIZE;

            // create a relative layout based on the activity
            RelativeLayout relativeLayout = new RelativeLayout(activity);

            // create CommonResources without a user interface
            CommonResources commonResources = new CommonResources(null, activity);
            // Zoom is taken from the original map's box before the copy is made.
            setZoom(mindMap, commonResources, size);

            // create a copy of the mind map to avoid modification
            MindMap mindMapCopy = DomainUtils.copyMindMap(mindMap);
            mindMapCopy.getRootNode().updateAllLayout();

            // create views
            ViewCreator.createViewsForMindMap(activity, commonResources, mindMapCopy, null, relativeLayout);

            // do not show 'unread notifications' icon
            setShowNotificationIcons(mindMapCopy.getRootNode());

            // apply a background color
            if (TRANSPARENT_BACKGROUND) {
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                relativeLayout.setBackgroundColor(mindMap.getSurfaceColor());
            }

            // adjust the mind map top-left to top-left of the layout
            RectF encapsulatingBox = commonResources.getEncapsulatingBox(mindMapCopy.getRootNode());
            // The top-left moves to the box corner so the map starts at the layout's origin. The
            // layout is then updated so the views pick up the new offset.
            commonResources.setTopLeftX(encapsulatingBox.left);
            commonResources.setTopLeftY(encapsulatingBox.top);

            // apply layout
            mindMapCopy.getRootNode().updateAllLayout();

            // determine pixel length of width and height
            int widthSpec = View.MeasureSpec.makeMeasureSpec(commonResources.pixelLength(encapsulatingBox.right - encapsulatingBox.left), View.MeasureSpec.EXACTLY);
            // Both specs use EXACTLY, so the layout takes the box size in pixels, the same size as
            // the bitmap created below.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(commonResources.pixelLength(encapsulatingBox.bottom - encapsulatingBox.top), View.MeasureSpec.EXACTLY);

            // calculate positions of views
            relativeLayout.measure(widthSpec, heightSpec);
            // This layout is never attached to a window, so it must be measured and laid out by
            // hand before draw renders anything.
            relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());

            // invalidate to refresh the bitmap
            relativeLayout.invalidate();

            // get bitmap
            Bitmap bitmap = Bitmap.createBitmap(commonResources.pixelLength(encapsulatingBox.right - encapsulatingBox.left),
                    commonResources.pixelLength(encapsulatingBox.bottom - encapsulatingBox.top), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.save();
            // Drawing is shifted by the pixel position of the box's top-left corner.
            bitmapCanvas.translate(commonResources.pixelCoordinateX(encapsulatingBox.left), commonResources.pixelCoordinateY(encapsulatingBox.top));
            relativeLayout.draw(bitmapCanvas);

            // save bitmap to memory
            Uri uri = saveBitmapToMemory(bitmap, mindMapCopy);

            // show picture, if it was saved
            if (uri != null) {
                showPicture(uri);
            }
        }
    }

    // set zoom so that everything will fit
    private void setZoom(MindMap mindMap, CommonResources commonResources, int desiredSize) {
        RectF encapsulatingBox = commonResources.getEncapsulatingBox(mindMap.getRootNode());

        float highestValue = Math.max(Math.abs(encapsulatingBox.height()), Math.abs(encapsulatingBox.width()));

        // The longer side of the box decides the zoom; a box 500 wide and 250 high with 2048 gives
        // 2048 / 500 = 4.096.
        float zoom = desiredSize / highestValue;

        commonResources.setZoom(zoom);
    }

    // save bitmap to memory and return uri
    private Uri saveBitmapToMemory(Bitmap bitmap, MindMap mindMap) {
        // The same timestamp names the file and fills DATE_TAKEN.
        long date = System.currentTimeMillis();

        // determine image title
        String imageTitle = createImageTitle(mindMap, date);

        // create file path in memory
        File filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File storagePath = new File(filePath, IMAGE_FOLDER + File.separator + imageTitle);
        // Creates the SchematicMind folder under Pictures if it does not exist yet.
        storagePath.getParentFile().mkdirs();

        // load into gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageTitle);
        values.put(MediaStore.Images.Media.DESCRIPTION, IMAGE_DESCRIPTION);
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // The gallery refuses a file path (DATA): the entry is made first, for the file that is
        // written next; the returned Uri is opened by showPicture.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + IMAGE_FOLDER);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageTitle);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // write to external storage
        try {
            FileOutputStream out = new FileOutputStream(storagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        // if not able to write to storage then show a Toast message
        } catch (Exception e) {
            // Any exception while opening or writing the file is reported with a short toast, and the
            // gallery entry made for the file is taken back.
            Toast toast = Toast.makeText(activity, R.string.png_cant_save_file, Toast.LENGTH_SHORT);
            toast.show();
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            return null;
        }

        return uri;
    }

    // show picture
    private void showPicture(Uri uri) {
        Intent viewImageIntent = new Intent();
        viewImageIntent.setAction(Intent.ACTION_VIEW);
        viewImageIntent.setType("image/png");
        viewImageIntent.setDataAndType(uri, "image/png");
        activity.startActivity(viewImageIntent);
    }

    // create image title
    private String createImageTitle(MindMap mindMap, long date) {
        String imageTitle = "";

        // image name
        if (mindMap.getName() != null && (!mindMap.getName().equalsIgnoreCase(""))) {
            imageTitle += mindMap.getName();
        } else {
            imageTitle += DEFAULT_IMAGE_TITLE;
        }

        // add date
        imageTitle += "-" + date;

        // add extension
        imageTitle += ".png";

        return imageTitle;
    }

    // set that unread notifications should not be shown
    private void setShowNotificationIcons(Node node) {
        // Recursion clears the flag on every node of the copy, so the image shows no notification
        // icons.
        node.setShowNotificationIcons(false);
        for (Node childNode : node.getChildren()) {
            setShowNotificationIcons(childNode);
        }
    }

    // check and if necessary request access
    private boolean checkAccess(Activity activity) {
        boolean access = false;
        // Returns true only when the permission is already granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // request the permission; the result arrives in the activity's callback
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            access = true;
        }
        return access;
    }
}
