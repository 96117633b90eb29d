/*
 * A mutable holder for a single Image reference, with no methods.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
    Image image;
}
