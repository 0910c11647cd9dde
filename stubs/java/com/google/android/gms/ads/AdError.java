// Stand-in for AdMob's AdError (ad service, not served here): the error a failed show reports.
package com.google.android.gms.ads;

public class AdError {
}
