/*
 * Gives the holder of the binder direct access to the running service instance.
 */
package com.nordedex.tw.radio.interfaces;

import com.nordedex.tw.radio.service.RadioPlayerService;

public interface IRadioBinder {
    RadioPlayerService getService();
}
