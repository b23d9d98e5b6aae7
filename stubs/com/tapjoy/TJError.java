/* Stand-in for the Tapjoy SDK's TJError (ads): only named in the app's listener signatures. */
package com.tapjoy;

public class TJError {
}
