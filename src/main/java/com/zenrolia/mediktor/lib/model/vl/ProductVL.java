/*
 * Product list whose removeSinceDate sets this class's since date to null.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;

public class ProductVL extends GenericVL<ExternUserProductVO> {

    public static void removeSinceDate() {
        setSinceDate(ProductVL.class, null);
    }
}
