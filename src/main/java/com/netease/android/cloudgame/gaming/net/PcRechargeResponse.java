package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One coin offer of /api/v2/recharges?recharge_type=coin. */
public final class PcRechargeResponse {
  public String price;
  public long coins;
  @SerializedName("bonus_coins")
  public long bonusCoins;
  /** The first-recharge offer (shown while the user never paid). */
  @SerializedName("first_recharge")
  public boolean firstRecharge;

  /** The offers list as the server answers it. */
  public static final class PcRechargeArrayResponse extends ArrayList<PcRechargeResponse> {
  }
}
