/*
 * A single shared error handler for RxJava subscriptions that prints the throwable's stack trace
 * and does nothing else.
 */
package com.dralevo.core.util;

import io.reactivex.functions.Consumer;

class PrintErrorConsumer implements Consumer<Throwable> {

    private static final PrintErrorConsumer instance = new PrintErrorConsumer();

    private PrintErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
