/*
 * Wraps an IabResult in a checked exception and uses the result's message as the exception
 * message. Every constructor passes through the (result, cause) constructor, which stores the
 * result.
 */
package com.daldarel.iab.utils;

public class IabException extends Exception {
  IabResult mResult;

  public IabException(IabResult r) {
    this(r, null);
  }

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }

  public IabException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    mResult = r;
  }

  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  /** Returns the IAB Result in this exception */
  public IabResult getResult() { return mResult; }
}
