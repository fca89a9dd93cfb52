// Stand-in for the mobile ads SDK's MediaContent: the media of a loaded ad.
package com.google.android.gms.ads.nativead

class MediaContent
