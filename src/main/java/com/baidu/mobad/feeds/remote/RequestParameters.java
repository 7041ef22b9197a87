/*
 * Immutable: the placement id is set once, and a null id is accepted.
 */
package com.baidu.mobad.feeds.remote;

/**
 * What one ad request asks for: the placement's ads.
 */
class RequestParameters {

    final String placementId;

    RequestParameters(String placementId) {
        this.placementId = placementId;
    }
}
