/*
 * Third map step of the share chain: wraps the link, title and description in a WeChat web page
 * message and attaches the thumbnail as PNG bytes.
 */
package com.dralevo.fenxiao.helper2;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.dralevo.core.util.BitmapUtils;

import io.reactivex.functions.Function;

final class ShareMessageFunction implements Function<Bitmap, WXMediaMessage> {

    private final String webpageUrl;
    private final String title;
    private final String description;

    private ShareMessageFunction(String webpageUrl, String title, String description) {
        this.webpageUrl = webpageUrl;
        this.title = title;
        this.description = description;
    }

    public static Function<Bitmap, WXMediaMessage> create(String webpageUrl, String title, String description) {
        return new ShareMessageFunction(webpageUrl, title, description);
    }

    @Override
    public WXMediaMessage apply(Bitmap thumbBmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = description;
        //转为压缩过的流byte[]
        msg.thumbData = BitmapUtils.bitmapToPngBytes(thumbBmp);
        // Recycled here because only its bytes travel on; no later step may touch the bitmap.
        thumbBmp.recycle();
        return msg;
    }

}
