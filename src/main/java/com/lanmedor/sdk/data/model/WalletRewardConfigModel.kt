package com.lanmedor.sdk.data.model


/*
* POJO class represent global_reward_point_configs json object of brand config response
 */
class WalletRewardConfigModel
