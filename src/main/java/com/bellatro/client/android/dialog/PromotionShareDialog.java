/*
 * Passes everything to PromotionDialog, which adds the earnings headline to the share panel; the
 * ShareHelper serves as the share content.
 */
package com.bellatro.client.android.dialog;

import android.content.Context;

import com.quadavik.app.share.ShareHelper;

/** The promotion share panel of the store rows. */
public class PromotionShareDialog extends PromotionDialog {

    public PromotionShareDialog(Context context, ShareHelper share, String redPacketText, boolean hasRedPacket, boolean hasBonus) {
        super(context, share, redPacketText, hasRedPacket, hasBonus);
    }
}
