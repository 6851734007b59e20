/*
 * Callback interface with one no-argument method for reporting a click.
 */
package com.syvovan.main.module.choose.listener;

public interface OnFragmentInteractionListener {
    void onClick();
}
