/*
 * Empty abstract class with no fields or methods.
 */
package com.kd.android;

public abstract class PlatformMarkerTwo
{
}
