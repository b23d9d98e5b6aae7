/* Stand-in for the Tapjoy SDK's TJActionRequest (ads): only named in the app's listener signatures. */
package com.tapjoy;

public interface TJActionRequest {
}
