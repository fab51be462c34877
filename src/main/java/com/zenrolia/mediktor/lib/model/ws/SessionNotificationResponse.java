/*
 * Empty GenericVO subclass with no fields or behaviour of its own.
 */
package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

public class SessionNotificationResponse extends GenericVO {
}
