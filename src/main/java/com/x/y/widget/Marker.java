/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.x.y.widget;

class Marker {
}
