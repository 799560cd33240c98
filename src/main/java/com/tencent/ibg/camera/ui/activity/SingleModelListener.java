/*
 * Lets a SingleModelView report a head tap together with its current state.
 */
package com.tencent.ibg.camera.ui.activity;

public interface SingleModelListener {

    public void onModelClick(int state, SingleModelView view );
}
