package com.lanmedor.sdk.data.model;

import com.lanmedor.sdk.core.enums.RepostState;

/** A loop a video can be reposted to, with the state of the repost button. */
public class RepostDestinationsModel extends LoopsModel {
    public RepostState repostState = RepostState.NOT_REPOSTED;
}
