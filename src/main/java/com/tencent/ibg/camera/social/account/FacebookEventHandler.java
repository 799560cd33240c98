package com.tencent.ibg.camera.social.account;

/**
 * Listener of FacebookManager: sign-in, user name and share events.
 */
public interface FacebookEventHandler {

    void onFacebookAuthorizeSucceed();

    void onFacebookShareSucceed();

    void onFacebookShareDoing();

    void onFacebookRequestUsername();

    void onFacebookRequestPublicPermission();
}
