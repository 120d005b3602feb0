/*
 * Stand-in for the Facebook SDK 3 GraphUser (sign-in service, not rebuilt here).
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getName();

    Map<String, Object> asMap();
}
