/*
 * Stand-in for org.beyka.tiffbitmapfactory (Android-TiffBitmapFactory, a native library that no
 * registry serves): the compression schemes that TiffSaver writes.
 */
package org.beyka.tiffbitmapfactory;

public enum CompressionScheme {
    /** TIFF compression 5 */
    LZW
}
