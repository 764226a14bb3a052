// Stands in for the image cropper library's crop view (com.theartofdev.edmodo.cropper.CropImageView),
// which no registry here serves. Only its Guidelines setting is used, and the stand-in shows no
// crop frame for it to draw on.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the guideline setting that CropImage's builder takes.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /**
     * When the crop frame would show its guidelines.
     */
    public enum Guidelines {
        ON
    }
}
