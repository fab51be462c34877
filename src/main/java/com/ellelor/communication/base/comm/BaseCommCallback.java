package com.ellelor.communication.base.comm;

/** Connection events of a device link (BtmInsSet takes one but reports none). */
public interface BaseCommCallback {
}
