/*
 * Specialty list whose removeSinceDate sets this class's since date to null.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.SpecialtyVO;

public class SpecialtyVL extends GenericVL<SpecialtyVO> {

    public static void removeSinceDate() {
        setSinceDate(SpecialtyVL.class, null);
    }
}
