/*
 * Empty GenericVO subclass; it adds no fields or behaviour.
 */
package com.zenrolia.mediktor.lib.model.ws;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;

public class SessionConclusionResponse extends GenericVO {
}
