/*
 * Callback through which a fragment identifies itself and passes an arbitrary data object back to
 * its receiver.
 */
package com.solnetia.ledcenter3.interact.listener;

import android.support.v4.app.Fragment;

/**
 * 该接口的目的是将返回的信息取出给Fragment
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Fragment fragment, Object data);
}
