/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.component.image;

public class ImageModule {
}
