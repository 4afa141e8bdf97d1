/*
 * Event bus over RxJava that delivers Msg objects to subscribers by their `what` code. post pushes
 * a message through a serialized PublishSubject. postSticky also keeps the latest message per
 * code, so later register or observeEvent calls receive it first. Builder fixes the default
 * delivery scheduler, debug logging, the interest-order check, and the codes logged in short form.
 * Code matching uses binary search, so every interest array must be ascending.
 */
package com.valvirex.rxbus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.Scheduler;
import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * Simple EventBus class.
 */
public class RxBus {
    private static final String TAG = "Rxbus";

    private final Scheduler scheduler;
    private final boolean debug;
    private final boolean checkOrder;
    // Message codes that are logged in short form, without obj and bundle.
    private final int[] interests;

    /**
     * SerializedSubject lets post and postSticky be called from several threads without
     * overlapping onNext calls.
     */
    private final Observer<Msg> subject;
    private final Observable<Msg> observable;
    /**
     * Holds one message per code. A later postSticky with the same `what` replaces the earlier
     * one.
     */
    private final Map<Integer, Msg> stickyEvents;

    private RxBus(@NonNull Scheduler scheduler, boolean debug, boolean checkOrder, int[] interests) {
        this.scheduler = scheduler;
        this.debug = debug;
        this.checkOrder = checkOrder;
        this.interests = interests;
        this.subject = new rx.subjects.SerializedSubject<>(PublishSubject.create());
        // Buffers messages for subscribers that fall behind, instead of failing with a
        // backpressure error.
        this.observable = ((rx.subjects.Subject) subject).onBackpressureBuffer();
        stickyEvents = new ConcurrentHashMap<>();
    }

    public void post(@NonNull Msg msg) {
        log("post", msg);
        subject.onNext(msg);
    }

    public void postSticky(@NonNull Msg msg) {
        log("postSticky", msg);
        stickyEvents.put(msg.getWhat(), msg);
        subject.onNext(msg);
    }

    void log(String operation, Msg msg) {
        // Logs every post whatever the debug flag is; debug only controls the per-delivery logs.
        Log.i(TAG, String.format("%s: %s", operation, describeMessage(msg)));
    }

    private String describeMessage(Msg msg) {
        // Binary search is valid here because Builder produces interests in ascending order. With
        // interests {3, 7}, a message with what 7 is logged without obj and bundle.
        return Arrays.binarySearch(interests, msg.getWhat()) >= 0 ? msg.toShortString() : msg.toString();
    }

    @NonNull
    public Subscription register(@NonNull final Integer[] interests,
                             @NonNull final Action1<Msg> callback) {
        return register(interests, callback, scheduler);
    }

    @NonNull
    public Subscription register(@NonNull final Integer[] interests,
                             @NonNull final Action1<Msg> callback,
                             @Nullable Scheduler scheduler) {
        // Binary search on an unordered array can miss codes. For example, searching {5, 2} for 2
        // looks at 5 first and gives up, which is why callers can opt into this check.
        if (checkOrder) {
            checkInterestOrder(interests);
        }

        // A null scheduler falls back to the one chosen in Builder.build.
        if (scheduler == null) {
            scheduler = this.scheduler;
        }

        // Observe the sticky events.
        Observable<Msg> stickyEvents = Observable.from(interests)
                .observeOn(scheduler).map(StickyLookup.of(this.stickyEvents))
                .filter(event -> event != null);
        // Sticky messages for the listed codes are looked up and delivered first, with null
        // lookups filtered out. Live messages are then matched by binary search on the caller's
        // interest array.
        subscribeWith(callback, stickyEvents);

        // Observe new events.
        return subscribeWith(callback, observable.observeOn(scheduler)
                .filter(msg -> Arrays.binarySearch(interests, msg.getWhat()) >= 0));
    }

    private Subscription subscribeWith(@NonNull Action1<Msg> callback,
                                            Observable<Msg> observable) {
        // In debug mode each delivery is logged just before the callback runs.
        if (debug) {
            return observable.doOnNext(loggingAction(callback)).subscribe(callback);
        } else {
            return observable.subscribe(callback);
        }
    }

    @NonNull
    private Action1<Msg> loggingAction(@NonNull final Action1<Msg> callback) {
        return msg -> Log.d(TAG,
                String.format("dispatch event %s to %s", describeMessage(msg), callback));
    }

    @NonNull
    public Observable<Msg> observeEvent(@NonNull final Integer eventCode) {
        // The sticky lookup happens when the returned Observable is subscribed, not when
        // observeEvent is called. No scheduler is applied, so the caller chooses one.
        Observable<Msg> obs = Observable.just(eventCode)
                .map(EventLookup.of(stickyEvents)).filter(event -> event != null)
                .mergeWith(observable.filter(msg -> eventCode == msg.getWhat()));

        if (debug) {
            return obs.doOnNext(msg -> Log.d(TAG, String.format("dispatch event %s", describeMessage(msg))));
        }
        return obs;
    }

    private void checkInterestOrder(Integer[] interests) {
        // The check compares a sorted copy with the original. {2, 5} passes, {5, 2} throws, and
        // repeated codes such as {2, 2} pass.
        Integer[] sortedInterests = Arrays.copyOf(interests, interests.length);
        Arrays.sort(sortedInterests);
        if (!Arrays.equals(sortedInterests, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    public void removeSticky(Integer eventCode) {
        Log.i(TAG, "removeSticky: " + eventCode);
        // Affects only later register or observeEvent calls; subscribers that already received the
        // message keep it.
        stickyEvents.remove(eventCode);
    }

    public void destroy() {
        stickyEvents.clear();
        // Completing the subject ends the live part of every subscription made through register or
        // observeEvent.
        subject.onCompleted();

        Log.i(TAG, "destroyed");
    }

    public static class Builder {
        private Scheduler scheduler;
        private boolean debug;
        private boolean checkOrder;
        private Set<Integer> interests = new TreeSet<>();

        public Builder() {
        }

        public Builder scheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder checkOrder(boolean checkOrder) {
            this.checkOrder = checkOrder;
            return this;
        }

        /**
         * The TreeSet drops duplicates and sorts codes. interest(9).interest(3).interest(9) yields
         * {3, 9}.
         */
        public Builder interest(int what) {
            interests.add(what);
            return this;
        }

        public RxBus build() {
            // Without an explicit scheduler, deliveries go to a new thread per subscription.
            Scheduler realScheduler = scheduler == null ? rx.schedulers.Schedulers.newThread() : scheduler;

            // Unboxes the sorted codes into an int array in ascending order, as describeMessage's
            // binary search requires.
            int[] realInterests = new int[interests.size()];
            List<Integer> interestList = new ArrayList<>(interests);
            for (int i = 0, len = realInterests.length; i < len; i++) {
                realInterests[i] = interestList.get(i);
            }
            return new RxBus(realScheduler, debug, checkOrder, realInterests);
        }
    }
}
