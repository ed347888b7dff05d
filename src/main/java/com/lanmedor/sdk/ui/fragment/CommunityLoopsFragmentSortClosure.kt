/*
 * Orders loops for a list. If either chatId is "-102" or "-103", only latestMessageAt is compared,
 * newest first. Otherwise pinned loops come first in ascending pinPosition, and unpinned loops
 * come newest first.
 */
package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.LoopsModel

internal object CommunityLoopsFragmentSortClosure : (LoopsModel, LoopsModel) -> Int {
    override fun invoke(loopsModel: LoopsModel, t1: LoopsModel): Int {
        return if ("-102" == loopsModel.chatId || "-103" == loopsModel.chatId
            || "-102" == t1.chatId || "-103" == t1.chatId
        ) {
            if (t1.latestMessageAt != null) {
                // The arguments are compared in reverse order, so "b" sorts before "a". A null
                // time is treated as "", so it sorts last.
                t1.latestMessageAt!!.compareTo(loopsModel.latestMessageAt ?: "")
            } else {
                "".compareTo(loopsModel.latestMessageAt ?: "")
            }
        } else {
            when {
                // Pins 2 and 5 give -3, so pin 2 comes first.
                loopsModel.pinPosition != null && t1.pinPosition != null -> loopsModel.pinPosition!! - t1.pinPosition!!
                // Exactly one of the two is pinned, and the pinned loop sorts ahead.
                loopsModel.pinPosition != null || t1.pinPosition != null -> if (loopsModel.pinPosition != null && t1.pinPosition == null) -1 else 1
                else -> if (t1.latestMessageAt != null) {
                    t1.latestMessageAt!!.compareTo(loopsModel.latestMessageAt ?: "")
                } else {
                    "".compareTo(loopsModel.latestMessageAt ?: "")
                }
            }
        }
    }
}
