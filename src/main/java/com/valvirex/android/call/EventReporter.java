package com.valvirex.android.call;

import java.util.Map;

/**
 * @desc  Reports statistics events
*/
public interface EventReporter {

    /**
     * Reports an event by id alone. Use reportEventWithParams to attach extra values.
     */
    void reportEvent(String eventId);
    /**Reporting events and ancillary information
     *
     * @param mapParams
     */
    void reportEventWithParams(Map<String, Object> mapParams);

}
