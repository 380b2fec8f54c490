/*
 * An empty package-private class with no fields or methods.
 */
package com.bridabex.whiteglove.bl.calendar;

class ConstructorMarker {}
