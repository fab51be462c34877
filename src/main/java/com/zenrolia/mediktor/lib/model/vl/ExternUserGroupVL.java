/*
 * Group list whose removeSinceDate clears the stored date, so the next requestSince sends no
 * sinceDate.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;

public class ExternUserGroupVL extends GenericVL<ExternUserGroupVO> {

    public static void removeSinceDate() {
        setSinceDate(ExternUserGroupVL.class, null);
    }
}
