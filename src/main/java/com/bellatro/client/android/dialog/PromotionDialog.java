package com.bellatro.client.android.dialog;

import android.content.Context;

import com.quadavik.app.share.ShareContent;

/** The share panel headed by what sharing the product can earn (red packet and/or sales bonus). */
public class PromotionDialog extends ShareDialog {

    public PromotionDialog(Context context, ShareContent share, String redPacketText, boolean hasRedPacket, boolean hasBonus) {
        super(context, share);
        StringBuilder sb = new StringBuilder("分享推广");
        if (hasRedPacket) sb.append("，好友可领最高¥").append(redPacketText).append("红包");
        if (hasBonus) sb.append("，成交可得推广奖金");
        text(sb, 0);
    }
}
