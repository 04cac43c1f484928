/*
 * Stand-in for the old AdMob SDK's ad request, which the build can't get. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
