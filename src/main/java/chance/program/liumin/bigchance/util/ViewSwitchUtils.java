/*
 * Cross-fades an ImageView from what it currently shows to a new bitmap over one second, using a
 * two-layer TransitionDrawable. The first call wraps the current bitmap, or a plain color when
 * there is none, as layer 0, puts the new bitmap in layer 1, and installs that drawable. Later
 * calls reuse the installed drawable and move the previous target into layer 0, so each fade
 * starts from the last bitmap shown.
 */
package chance.program.liumin.bigchance.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class ViewSwitchUtils {
    public static void startSwitchBackgroundAnim(ImageView imageView, Bitmap toBitmap) {
        Drawable currentDrawable = imageView.getDrawable();//get current drawable
        TransitionDrawable transitionDrawable = null;
        int background = -4013374;//set special color
        if (currentDrawable instanceof TransitionDrawable) {//reuse existing TransitionDrawable
            transitionDrawable = (TransitionDrawable) currentDrawable;
            // Layer ids were set equal to their indexes, so getId(1) is 1 and this fetches the
            // bitmap the last fade ended on.
            currentDrawable = transitionDrawable.findDrawableByLayerId(transitionDrawable.getId(1));
        } else if (currentDrawable instanceof BitmapDrawable) {
            //keep the current bitmap as the start layer
        } else {//set default
            // Any other drawable, or none at all, is replaced by a solid color as the start layer.
            currentDrawable = new ColorDrawable(background);
        }
        if (transitionDrawable == null) {
            Drawable bm = new BitmapDrawable(toBitmap);//to Bitmap
            Drawable[] layerDrawable = {currentDrawable, bm};
            transitionDrawable = new TransitionDrawable(layerDrawable);//init transition
            // Ids 0 and 1 let the reuse branch find and replace each layer by id on later calls.
            transitionDrawable.setId(0, 0);
            transitionDrawable.setId(1, 1);
            // Cross-fading hides the start layer as the new one appears, so a transparent bitmap
            // does not show the old image beneath it.
            transitionDrawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transitionDrawable);//to reflesh immediately
        } else {
            int index = 0;
            // The old end bitmap becomes the start layer and the new bitmap the end layer; index
            // goes from 0 to 1.
            transitionDrawable.setDrawableByLayerId(transitionDrawable.getId(index++), currentDrawable);
            transitionDrawable.setDrawableByLayerId(transitionDrawable.getId(index), new BitmapDrawable(toBitmap));
        }
        // Each call restarts from layer 0, so the fade always runs from the previous bitmap to the
        // new one.
        transitionDrawable.startTransition(1000);
    }
}
