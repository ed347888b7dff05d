package com.lanmedor.sdk.ui.fragment

import com.lanmedor.sdk.data.model.CommunityModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.ui.adapter.RepostSectionAdapter

/** A loop picked in [PostToFragment]'s list: it becomes the destination and Next is enabled. */
class PostToFragmentSetAdapterClosure1x1(private val fragment: PostToFragment) : RepostSectionAdapter.OnLoopSelectListener {
    override fun onLoopSelected(communityModel: CommunityModel, loopsModel: LoopsModel) {
        // the placeholder rows shown while loading are not destinations
        if (loopsModel.chatId == "-1001") return
        fragment.communityModel = communityModel
        fragment.loopsModel = loopsModel
        fragment.binding?.btnNext?.setEnableDisable(true)
    }
}
