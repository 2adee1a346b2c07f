package com.esri.core.symbol;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android 10.x class Symbol.
 */
public abstract class Symbol {
}
