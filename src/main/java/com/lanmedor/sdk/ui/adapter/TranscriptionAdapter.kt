/*
 * Shows transcribed words as clickable cards and styles each card by selection state. Row count
 * and text come from the nullable data list; a null list shows no rows. A click passes the row's
 * position to onItemSelect, and the adapter itself never sets isSelected. Until some word is
 * selected, initialPosition is drawn in WHITE. After that, selected words take precedence over
 * suggested ones, and the rest stay plain.
 */
package com.lanmedor.sdk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanmedor.sdk.R
import com.lanmedor.sdk.common.TextColorUtils
import com.lanmedor.sdk.core.enums.BEColorType
import com.lanmedor.sdk.data.model.TranscriptionWordModel
import com.lanmedor.sdk.databinding.RowTranscriptionBinding

class TranscriptionAdapter (val context : Context, val data:ArrayList<TranscriptionWordModel>?, val initialPosition: Int, val onItemSelect:(position: Int)->Unit): RecyclerView.Adapter<TranscriptionAdapter.ViewHolder>()
{
    inner class ViewHolder( val binding: RowTranscriptionBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The position is read at click time, so it stays correct after rows move; it is
            // RecyclerView.NO_POSITION while the row is being removed.
            binding.cvMain.setOnClickListener { onItemSelect(absoluteAdapterPosition) }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data?.get(position)
        holder.binding.tvTranscribedText.text = item?.text

        // With no word selected yet, only the initial position is highlighted
        if(data?.none { it.isSelected } == true) {
            if(position==initialPosition) {
                TextColorUtils.applyTextColor(BEColorType.WHITE, BEColorType, holder.binding.tvTranscribedText)
                holder.binding.cvMain.setCardBackgroundColor(
                    BEColorType.parsedColor(BEColorType.TRANSPARENT.value)
                )
            } else {
                TextColorUtils.applyTextColor(BEColorType.PRIMARY_300, BEColorType, holder.binding.tvTranscribedText)
                holder.binding.cvMain.setCardBackgroundColor(
                    BEColorType.parsedColor(BEColorType.TRANSPARENT.value)
                )
            }

        } else if(item?.isSelected == true) {
            // Selected is tested before suggested, so a word flagged both gets this white card.
            TextColorUtils.applyTextColor(BEColorType.PRIMARY_700, BEColorType, holder.binding.tvTranscribedText)
            holder.binding.cvMain.setCardBackgroundColor(
                BEColorType.parsedColor(BEColorType.WHITE.value)
            )
        }
        else if (item?.isSuggested == true) {
            TextColorUtils.applyTextColor(BEColorType.WHITE, BEColorType, holder.binding.tvTranscribedText)
            // This background comes from a color resource read through the adapter's context, not
            // from BEColorType.
            holder.binding.cvMain.setCardBackgroundColor(
                context.resources.getColor(
                    R.color.white_opacity10,
                    null
                )
            )
        }
        else {
            TextColorUtils.applyTextColor(BEColorType.PRIMARY_300, BEColorType, holder.binding.tvTranscribedText)
            holder.binding.cvMain.setCardBackgroundColor(
                BEColorType.parsedColor(BEColorType.TRANSPARENT.value)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RowTranscriptionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }
}
