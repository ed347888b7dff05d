package com.lanmedor.lanmedor

import android.widget.ImageView

/** Same target for the sprite sheet loaded from its URL when it is not cached yet. */
class FeedFragmentShowSeekPreviewClosure2x1(imageView: ImageView) : FeedFragmentShowSeekPreviewClosure1x1(imageView)
