/*
 * Declares an empty model class with no fields or methods.
 */
package Models;

public class GalleryModel  {
}
