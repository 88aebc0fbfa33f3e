/*
 * Stand-in for the Blue Media Autopay SDK's transaction callback (see pl.bluemedia.autopay.sdk.Autopay).
 * Java, as in the SDK: implementers may take the result as nullable or not.
 */
package pl.bluemedia.autopay.sdk.callbacks;

import pl.bluemedia.autopay.sdk.model.APError;
import pl.bluemedia.autopay.sdk.model.APEvent;
import pl.bluemedia.autopay.sdk.model.APResult;

public interface APTransactionCallback {
    void onTransactionResult(APResult result);

    void onEvent(APEvent event);

    void onError(APError error);
}
