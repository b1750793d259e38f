// Stand-in for the Google Mobile Ads SDK's MediaContent (not served by any registry here): the image or video of a native ad; the stand-in's ads have none.
package com.google.android.gms.ads

class MediaContent
