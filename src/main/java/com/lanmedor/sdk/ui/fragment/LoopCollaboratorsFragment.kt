/*
 * Shows the loop's member names as this tab's rows, loaded through the shared loop-details call
 * with the mini members list requested. The invite row goes first only after both
 * addInviteMemberCell and setCurrentUserCollaborator(true) are called. Neither setter redraws the
 * list, so the change shows at the next setAdapter, such as after a load.
 */
package com.lanmedor.sdk.ui.fragment

import android.os.Bundle
import com.lanmedor.sdk.data.model.LoopsModel

/** "Collaborators" tab of LoopDetailsFragment: the loop's members, with an invite row for collaborators. */
class LoopCollaboratorsFragment : LoopTabFragment() {
    private var isCurrentUserCollaborator = false
    private var hasInviteCell = false

    /**
     * A member with no name still gets an empty row, so the row count matches the member count.
     */
    override fun rowsOf(loop: LoopsModel): List<String> =
        loop.group?.members?.map { it.name ?: "" } ?: emptyList()

    /** Collaborators get the invite row first. */
    override fun displayRows(): List<String> =
        if (hasInviteCell && isCurrentUserCollaborator) listOf(INVITE_CELL) + rows else rows

    /**
     * Passing true for withMembers adds get_mini_members_list to the request.
     */
    fun callApiForCollaborators(showProgress: Boolean) = loadLoopDetails(showProgress, true)

    fun collaboratorShimmerView() = showShimmer(true)

    fun removeCollaboratorShimmer() = showShimmer(false)

    fun setCurrentUserCollaborator(isCollaborator: Boolean) {
        isCurrentUserCollaborator = isCollaborator
    }

    fun addInviteMemberCell() {
        hasInviteCell = true
    }

    companion object {
        private const val INVITE_CELL = "+"

        fun newInstance(chatId: String): LoopCollaboratorsFragment =
            LoopCollaboratorsFragment().apply { arguments = Bundle().apply { putString("chatId", chatId) } }
    }
}
