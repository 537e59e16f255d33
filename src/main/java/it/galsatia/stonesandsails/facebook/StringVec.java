/*
 * Exposes a growable list of strings held behind a long handle, forwarding each operation with
 * that handle to facebook_wrapperJNI. get and set exchange plain Java Strings rather than element
 * wrappers. Only handles made by the public constructors are owned, and delete releases them once
 * and then zeroes the handle.
 */
package it.galsatia.stonesandsails.facebook;

public class StringVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facebook_wrapperJNI.delete_StringVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVec() {
    this(facebook_wrapperJNI.new_StringVec__SWIG_0(), true);
  }

  public StringVec(long n) {
    this(facebook_wrapperJNI.new_StringVec__SWIG_1(n), true);
  }

  public long size() {
    return facebook_wrapperJNI.StringVec_size(swigCPtr, this);
  }

  public long capacity() {
    return facebook_wrapperJNI.StringVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    facebook_wrapperJNI.StringVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return facebook_wrapperJNI.StringVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    facebook_wrapperJNI.StringVec_clear(swigCPtr, this);
  }

  public void add(String x) {
    facebook_wrapperJNI.StringVec_add(swigCPtr, this, x);
  }

  /**
   * The index is an int while size returns a long, so a loop bounded by size, as in
   * FacebookWrapper, compares an int with a long.
   */
  public String get(int i) {
    return facebook_wrapperJNI.StringVec_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    facebook_wrapperJNI.StringVec_set(swigCPtr, this, i, val);
  }

}
