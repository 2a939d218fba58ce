/*
 * A Glide image target that shows a loaded bitmap, then resizes its ImageView's height so the
 * image keeps its aspect ratio at the view's current width.
 */
package chance.program.liumin.bigchance.util;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class TransformationUtils extends ImageViewTarget<Bitmap>  {

    private ImageView target;

    //重点在这个构造函数，需要传递一个ImageView的对象
    public TransformationUtils(ImageView target) {
        super(target);
        this.target = target;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // view is the base target's ImageView, the same object as target.
        view.setImageBitmap(resource);
        int w = resource.getWidth();
        int h = resource.getHeight();
        // The 0.1 factors cancel, giving viewWidth / bitmapWidth * bitmapHeight: a 1080-pixel-wide
        // view and a 540x300 bitmap give 2 * 300 = 600.
        int newH = (int)  ((float) (this.target.getWidth() * 0.1) / (float) (w * 0.1) * h) ;

        ViewGroup.LayoutParams lp = this.target.getLayoutParams();
        lp.height = newH;
        this.target.setLayoutParams(lp);
    }
}
