/*
 * Sends a specialist valuation to the server through WebServiceDAO; this class does not subscribe
 * to any reply.
 */
package com.zenrolia.mediktor.lib.business;

import com.zenrolia.mediktor.lib.data.external.WebServiceDAO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;

/**
 * Specialists (extern users): the user's valuations.
 */
public class ExternUserBO extends GenericBO {

    public void doValuation(ExternUserValuationVO valuation) {
        WebServiceDAO.getInstance().doSendExternUserValuation(valuation);
    }
}
