package com.galsaren.friendremover.interfaces;

/**
 * Callback for when login completes.
 */
public interface LoginInterface {
    //Log in interaction inside callback
    void onLogInComplete();
}
