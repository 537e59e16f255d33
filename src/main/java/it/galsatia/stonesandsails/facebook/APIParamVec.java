/*
 * Exposes a growable list of APIParam entries held behind a long handle, and every list operation
 * forwards that handle to facebook_wrapperJNI. Only handles made by the public constructors are
 * owned and so released by delete. delete then zeroes the handle, so a second call, or the later
 * call from finalize, does nothing.
 */
package it.galsatia.stonesandsails.facebook;

public class APIParamVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected APIParamVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(APIParamVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facebook_wrapperJNI.delete_APIParamVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public APIParamVec() {
    this(facebook_wrapperJNI.new_APIParamVec__SWIG_0(), true);
  }

  public APIParamVec(long n) {
    this(facebook_wrapperJNI.new_APIParamVec__SWIG_1(n), true);
  }

  public long size() {
    return facebook_wrapperJNI.APIParamVec_size(swigCPtr, this);
  }

  public long capacity() {
    return facebook_wrapperJNI.APIParamVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    facebook_wrapperJNI.APIParamVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return facebook_wrapperJNI.APIParamVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    facebook_wrapperJNI.APIParamVec_clear(swigCPtr, this);
  }

  public void add(APIParam x) {
    // The element is passed both as its handle and as the Java object; a null x passes handle 0.
    facebook_wrapperJNI.APIParamVec_add(swigCPtr, this, APIParam.getCPtr(x), x);
  }

  /**
   * The returned APIParam wraps the element handle with ownership false. Deleting or finalizing
   * that wrapper never releases the element, which stays with this list.
   */
  public APIParam get(int i) {
    return new APIParam(facebook_wrapperJNI.APIParamVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, APIParam val) {
    facebook_wrapperJNI.APIParamVec_set(swigCPtr, this, i, APIParam.getCPtr(val), val);
  }

}
