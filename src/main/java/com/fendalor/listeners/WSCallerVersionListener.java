/*
 * Callback that hands a single boolean result to its implementer.
 */
package com.fendalor.listeners;

public interface WSCallerVersionListener {
    void onGetResponse(boolean isOkay);
}
