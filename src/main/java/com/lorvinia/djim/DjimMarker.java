/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.lorvinia.djim;

public class DjimMarker {
}
