package com.valvirex.android.mvp.presenter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.service.IServiceAidl;

/** The rank, week-summary, praise and praise-page requests the rank screens send to the service. */
public class RankPresentersTest {

    private final List<String> calls = new ArrayList<>();

    private IServiceAidl recordingService() {
        return (IServiceAidl) Proxy.newProxyInstance(IServiceAidl.class.getClassLoader(), new Class<?>[]{IServiceAidl.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
    }

    @Test
    public void rankScreenLoadsRankAndSummaryAndPraisesTheOtherUser() {
        CallActionPresenter presenter = new CallActionPresenter(null);
        presenter.setCallback(recordingService());

        presenter.requestConferenceRankList(42L);
        presenter.requestWeekSummary(42L);
        presenter.uploadPraise(42L, 7L);
        presenter.requestConferenceRankList(-1L);

        assertEquals(Arrays.asList("getConferenceRankList[42, true]", "getWeekSummary[42]", "praiseUpload[7, 42]"), calls);
    }

    @Test
    public void praisePageAsksForTheNextPageUnlessNoUser() {
        ParticipantPresenter presenter = new ParticipantPresenter(null);
        presenter.setCallback(recordingService());

        presenter.requestPraiseList(42L, 2, 20);
        presenter.requestPraiseList(-1L, 3, 20);

        assertEquals(Arrays.asList("getPraiseList[42, 2, 20]"), calls);
    }
}
