/*
 * Bridges a Facebook login and Graph API interface held behind a long handle. The request methods
 * forward to facebook_wrapperJNI, and onLogin and onAPI carry results back through it. The public
 * constructor creates an owned handle and then registers this object with facebook_wrapperJNI
 * through director_connect. Ownership can be handed over or taken back at run time, and delete
 * only releases a handle this object currently owns.
 */
package it.galsatia.stonesandsails.facebook;

public class AbstractFacebookWrapper {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AbstractFacebookWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AbstractFacebookWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facebook_wrapperJNI.delete_AbstractFacebookWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first means delete only zeroes the handle and does not release it.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Both ownership methods change the Java-side flag and pass the same value to
   * facebook_wrapperJNI, so the two sides agree on who releases the handle.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    facebook_wrapperJNI.AbstractFacebookWrapper_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    facebook_wrapperJNI.AbstractFacebookWrapper_change_ownership(this, swigCPtr, true);
  }

  public void login(StringVec permissions) {
    facebook_wrapperJNI.AbstractFacebookWrapper_login(swigCPtr, this, StringVec.getCPtr(permissions), permissions);
  }

  public void logout() {
    facebook_wrapperJNI.AbstractFacebookWrapper_logout(swigCPtr, this);
  }

  public void api(String path, String httpMethod, APIParamVec parameters, String tag) {
    facebook_wrapperJNI.AbstractFacebookWrapper_api(swigCPtr, this, path, httpMethod, APIParamVec.getCPtr(parameters), parameters, tag);
  }

  public String getAccessToken() {
    return facebook_wrapperJNI.AbstractFacebookWrapper_getAccessToken(swigCPtr, this);
  }

  public String getUserID() {
    return facebook_wrapperJNI.AbstractFacebookWrapper_getUserID(swigCPtr, this);
  }

  public void setFacebookListener(SWIGTYPE_p_sdkbox__FacebookListener _listener) {
    facebook_wrapperJNI.AbstractFacebookWrapper_setFacebookListener(swigCPtr, this, SWIGTYPE_p_sdkbox__FacebookListener.getCPtr(_listener));
  }

  /**
   * On this exact class the plain entry point is used. On any subclass the SwigExplicit entry
   * point is used instead, which is what FacebookWrapper reaches when it calls super.onLogin or
   * super.onAPI.
   */
  public void onLogin(boolean isLogin, String error) {
    if (getClass() == AbstractFacebookWrapper.class) facebook_wrapperJNI.AbstractFacebookWrapper_onLogin(swigCPtr, this, isLogin, error); else facebook_wrapperJNI.AbstractFacebookWrapper_onLoginSwigExplicitAbstractFacebookWrapper(swigCPtr, this, isLogin, error);
  }

  public void onAPI(boolean isOk, String tag, String jsonData) {
    if (getClass() == AbstractFacebookWrapper.class) facebook_wrapperJNI.AbstractFacebookWrapper_onAPI(swigCPtr, this, isOk, tag, jsonData); else facebook_wrapperJNI.AbstractFacebookWrapper_onAPISwigExplicitAbstractFacebookWrapper(swigCPtr, this, isOk, tag, jsonData);
  }

  public AbstractFacebookWrapper() {
    this(facebook_wrapperJNI.new_AbstractFacebookWrapper(), true);
    // This runs after the handle exists and passes this object, its handle and its ownership flag,
    // so subclass objects are registered too.
    facebook_wrapperJNI.AbstractFacebookWrapper_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
