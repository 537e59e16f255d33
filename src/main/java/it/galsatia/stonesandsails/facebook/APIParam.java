/*
 * Wraps a key/value pair held behind a long handle. Every accessor passes the handle to
 * facebook_wrapperJNI, and the Java object keeps only the handle and whether it owns it. delete
 * releases an owned handle once and zeroes it, and finalize calls delete.
 */
package it.galsatia.stonesandsails.facebook;

public class APIParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected APIParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null object maps to handle 0, so a null argument still yields a value that callers can pass
   * on to facebook_wrapperJNI.
   */
  protected static long getCPtr(APIParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facebook_wrapperJNI.delete_APIParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public APIParam() {
    this(facebook_wrapperJNI.new_APIParam__SWIG_0(), true);
  }

  public APIParam(String key, String value) {
    this(facebook_wrapperJNI.new_APIParam__SWIG_1(key, value), true);
  }

  public void setKey(String key) {
    facebook_wrapperJNI.APIParam_setKey(swigCPtr, this, key);
  }

  public void setValue(String value) {
    facebook_wrapperJNI.APIParam_setValue(swigCPtr, this, value);
  }

  public String getKey() {
    return facebook_wrapperJNI.APIParam_getKey(swigCPtr, this);
  }

  public String getValue() {
    return facebook_wrapperJNI.APIParam_getValue(swigCPtr, this);
  }

}
