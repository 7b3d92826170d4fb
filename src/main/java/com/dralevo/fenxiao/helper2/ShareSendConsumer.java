/*
 * Last step of the share chain, run on the ui thread: it wraps the message in a send request and
 * hands it to the WeChat API.
 */
package com.dralevo.fenxiao.helper2;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.UUID;

import io.reactivex.functions.Consumer;

final class ShareSendConsumer implements Consumer<WXMediaMessage> {

    private final boolean toTimeline;
    private final IWXAPI api;

    private ShareSendConsumer(boolean toTimeline, IWXAPI api) {
        this.toTimeline = toTimeline;
        this.api = api;
    }

    public static Consumer<WXMediaMessage> create(boolean toTimeline, IWXAPI api) {
        return new ShareSendConsumer(toTimeline, api);
    }

    @Override
    public void accept(WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh random transaction id for each request, so no two sends share one.
        req.transaction = UUID.randomUUID().toString();
        req.message = msg;
        // true sends to the timeline, false to a single chat session.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
