package com.valvirex.android.rest.model;

import java.util.HashMap;
import java.util.List;

/**
 * The privacy rules of a friend request, per device id (sent as authorityRules).
 */
public class NemoPrivacy extends HashMap<Long, List<CommunityRules>> {

    private static final long serialVersionUID = 1L;
}
