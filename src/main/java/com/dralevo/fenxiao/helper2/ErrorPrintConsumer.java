/*
 * Error handler for RxJava subscriptions that only prints the stack trace; a single static
 * instance serves every caller, since it holds no state.
 */
package com.dralevo.fenxiao.helper2;

import io.reactivex.functions.Consumer;

final class ErrorPrintConsumer implements Consumer<Throwable> {

    private static final ErrorPrintConsumer INSTANCE = new ErrorPrintConsumer();

    private ErrorPrintConsumer() {

    }

    public static Consumer<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Throwable e) {
        e.printStackTrace();
    }
}
