package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserProductVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;

public class ExternUserProductVL extends GenericVL<ExternUserProductVO> {

    /** A new list of the visible products. */
    public ExternUserProductVL filterByVisible() {
        ExternUserProductVL result = new ExternUserProductVL();
        for (ExternUserProductVO product : this) {
            if (product.isVisible()) {
                result.add(product);
            }
        }
        return result;
    }

    /** A new list of the products the user offers (all when the user is null). */
    public ExternUserProductVL filterByActiveWith(ExternUserVO externUser) {
        ExternUserProductVL result = new ExternUserProductVL();
        for (ExternUserProductVO product : this) {
            if (externUser == null || product.getActiveExternUserIds() == null
                    || product.getActiveExternUserIds().contains(externUser.getExternUserId())) {
                result.add(product);
            }
        }
        return result;
    }
}
