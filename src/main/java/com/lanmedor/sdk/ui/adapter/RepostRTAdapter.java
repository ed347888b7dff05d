/*
 * RecyclerView adapter that shows repost destinations as rows with a group name, a description and
 * a repost button card styled by the item's repostState. Each bind stores the item as the card's
 * tag, and the click handler reads it back, so clicks report the item currently bound to the row.
 * The item list is replaced as a whole by filterList, which redraws every row.
 */
package com.lanmedor.sdk.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanmedor.sdk.R;
import com.lanmedor.sdk.common.Utility;
import com.lanmedor.sdk.core.enums.BEColorType;
import com.lanmedor.sdk.core.enums.RepostState;
import com.lanmedor.sdk.core.interfaces.RepostAdapterListener;
import com.lanmedor.sdk.data.model.GroupModel;
import com.lanmedor.sdk.data.model.RepostDestinationsModel;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class RepostRTAdapter extends RecyclerView.Adapter<RepostRTAdapter.RepostViewHolder> {

    public final Activity activity;
    public final RepostAdapterListener listener;
    /**
     * A raw list whose elements onBindViewHolder casts to RepostDestinationsModel; filterList
     * swaps in the caller's list rather than copying it.
     */
    public List repostItems;

    public RepostRTAdapter(Activity activity, List<RepostDestinationsModel> repostItems, RepostAdapterListener listener){
        this.activity = activity;
        this.repostItems = repostItems;
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public static class RepostViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameText;
        public final TextView descText;
        public final TextView repostText;
        public final MaterialCardView repostCard;
        public final ImageView repostIcon;
        public final LottieAnimationView repostAnimation;

        public RepostViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvRTNameText);
            descText = (TextView) itemView.findViewById(R.id.tvRTDescText);
            this.repostText = itemView.findViewById(R.id.tvRepost);
            this.repostCard = itemView.findViewById(R.id.cardRepost);
            this.repostIcon = itemView.findViewById(R.id.ivRepost);
            this.repostAnimation =itemView.findViewById(R.id.animationViewRepost);
            LinearLayout llRePost = itemView.findViewById(R.id.llRePost);
        }
    }

    @Override
    public RepostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while still applying the parent's
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_repost, parent, false);
        return new RepostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RepostViewHolder holder, int position) {
        RepostDestinationsModel item = (RepostDestinationsModel) repostItems.get(position);
        holder.repostCard.setTag(item);
        Utility.setMixLoaderIfBrand(holder.repostAnimation);
        // A missing group clears both texts, because a recycled holder would otherwise keep the
        // previous item's name and description.
        if (item.getGroup() != null) {
            GroupModel group = item.getGroup();
            holder.nameText.setText(group.getName());
            holder.descText.setText(group.getDescription());
        } else {
            holder.nameText.setText("");
            holder.descText.setText("");
        }
        // Every branch sets enabled state, card and animation visibility and card colors, because
        // holders are reused across items. In REPOSTING the card is INVISIBLE, so it keeps its
        // space while the animation shows, and its text and icon keep whatever an earlier bind
        // set.
        if(item.repostState== RepostState.REPOSTING){
            holder.repostCard.setEnabled(false);
            holder.repostCard.setVisibility(View.INVISIBLE);
            holder.repostAnimation.setVisibility(View.VISIBLE);
            holder.repostCard.setCardBackgroundColor(BEColorType.Companion.parsedColor(BEColorType.WHITE.getValue()));
            holder.repostCard.setStrokeColor(BEColorType.Companion.parsedColor(BEColorType.PRIMARY_MAIN.getValue()));
        }else if(item.repostState == RepostState.REPOSTED){
            holder.repostCard.setEnabled(false);
            holder.repostCard.setVisibility(View.VISIBLE);
            holder.repostAnimation.setVisibility(View.GONE);
            holder.repostCard.setCardBackgroundColor(BEColorType.Companion.parsedColor(BEColorType.TERTIARY_MAIN.getValue()));
            holder.repostCard.setStrokeColor(BEColorType.Companion.parsedColor(BEColorType.TERTIARY_MAIN.getValue()));
            holder.repostText.setText(activity.getResources().getString(R.string.reposted));

            BEColorType colorType = BEColorType.WHITE;
            holder.repostText.setTextColor(BEColorType.Companion.parsedColor(colorType.getValue()));
            // The icon tint here comes from the colorWhite resource, while the text color comes
            // from BEColorType.WHITE.
            holder.repostIcon.setImageTintList((ColorStateList.valueOf(activity.getResources().getColor(R.color.colorWhite,null))));
        }else {
            holder.repostCard.setEnabled(true);
            holder.repostCard.setVisibility(View.VISIBLE);
            holder.repostAnimation.setVisibility(View.GONE);
            holder.repostCard.setCardBackgroundColor(BEColorType.Companion.parsedColor(BEColorType.WHITE.getValue()));
            holder.repostCard.setStrokeColor(BEColorType.Companion.parsedColor(BEColorType.PRIMARY_MAIN.getValue()));
            holder.repostText.setText(activity.getResources().getString(R.string.repost));
            BEColorType colorType = BEColorType.PRIMARY_MAIN;
            holder.repostText.setTextColor(BEColorType.Companion.parsedColor(colorType.getValue()));
            holder.repostIcon.setImageTintList((ColorStateList.valueOf(BEColorType.Companion.parsedColor(colorType.getValue()))));
        }
        // A fresh handler is set on each bind and reads the item from the view tag. A disabled
        // card (REPOSTING or REPOSTED) fires no clicks, and with a null listener clicks are
        // dropped.
        holder.repostCard.setOnClickListener(view -> {
            if(listener != null ){
                RepostDestinationsModel rp = (RepostDestinationsModel)view.getTag();
                listener.onRepostClicked(rp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return repostItems.size();
    }

    /**
     * Keeps a reference to the given list, so later changes to it by the caller show up only after
     * the next notify. notifyDataSetChanged rebinds every visible row because no finer change
     * information is given.
     */
    public void filterList(ArrayList<RepostDestinationsModel> repostItem) {
        repostItems = repostItem;
        notifyDataSetChanged();
    }
}
