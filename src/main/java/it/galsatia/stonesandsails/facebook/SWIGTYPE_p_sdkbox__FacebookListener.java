/*
 * Holds an opaque listener handle without owning or releasing it. The boolean constructor argument
 * is unused, and null maps to handle 0.
 */
package it.galsatia.stonesandsails.facebook;

public class SWIGTYPE_p_sdkbox__FacebookListener {
  private transient long swigCPtr;

  protected SWIGTYPE_p_sdkbox__FacebookListener(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_sdkbox__FacebookListener() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_sdkbox__FacebookListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
