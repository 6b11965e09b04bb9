/*
 * Creates a builder for an Android ad-services UpdateSignalsRequest from a Uri, through one static
 * factory method.
 */
package signals;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public abstract class SignalsRequests {
    public static UpdateSignalsRequest.Builder newSignalsRequestBuilder(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }
}
