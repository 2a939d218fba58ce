// Small working replacement for the image picker's picked-image bean (library not served), written from
// MeFragment: it reads path from the ArrayList<ImageItem> extra.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}
