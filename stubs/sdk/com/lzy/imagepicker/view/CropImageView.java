// Small working replacement for the image picker's crop view (library not served): MeFragment only names
// its Style for ImagePicker.setStyle; the replacement has no crop step.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
