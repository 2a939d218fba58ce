// Small working replacement for the image picker's grid screen (library not served). It lists the images
// the device's media store holds (a thumbnail and the file name a row, UI built in code) and returns
// the one the user taps as MeFragment reads it: result code ImagePicker.RESULT_CODE_ITEMS (1004) with an
// ArrayList<ImageItem> under ImagePicker.EXTRA_RESULT_ITEMS. Back returns nothing (RESULT_CANCELED).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private final ArrayList<ImageItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        final int size = (int) (72 * getResources().getDisplayMetrics().density);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("No images");
        empty.setPadding(size / 4, size / 4, size / 4, size / 4);
        list.setEmptyView(empty);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(empty);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setAdapter(new ArrayAdapter<ImageItem>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(getContext());
                    row.setPadding(size / 8, size / 8, size / 8, size / 8);
                    ImageView image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    row.addView(image, new LinearLayout.LayoutParams(size, size));
                    TextView name = new TextView(getContext());
                    name.setPadding(size / 4, 0, 0, 0);
                    row.addView(name);
                }
                ImageItem item = getItem(position);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Each thumbnail is decoded here on the UI thread at an eighth of each side, not
                // through the ImageLoader set on ImagePicker as the library's grid does.
                options.inSampleSize = 8;
                ((ImageView) row.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(item.path, options));
                ((TextView) row.getChildAt(1)).setText(item.name);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One tap returns that single image at once; picker settings such as multi-select,
                // select limit or crop, which the library's grid honours, are not read.
                ArrayList<ImageItem> picked = new ArrayList<>();
                picked.add(items.get(position));
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        setContentView(root);
    }

    /** Newest first, from the media store's external images. */
    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.path = cursor.getString(0);
            item.name = cursor.getString(1);
            items.add(item);
        }
        cursor.close();
    }
}
