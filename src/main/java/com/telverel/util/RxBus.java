/*
 * One shared PublishSubject, serialized so post may be called from several threads. Subscribers
 * see only events posted after they subscribe, and toObservable filters by type.
 */
package com.telverel.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: post() feeds every subscriber of the event's type.
 */
public class RxBus {
    private static final RxBus sDefault = new RxBus();
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
