// Stand-in for the Google Mobile Ads SDK's MediaView (not served by any registry here): a plain frame where an ad's image or video would go.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
