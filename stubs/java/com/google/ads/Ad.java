// Stand-in for the Google AdMob SDK's Ad: the type the ad listener's callbacks name. No ad is ever served.
package com.google.ads;

public interface Ad {
}
