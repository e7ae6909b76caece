// Stand-in for Facebook Audience Network's Ad: the ad handed to listener callbacks; written from this app's callers.
package com.facebook.ads;

public interface Ad {
}
