package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * A list of sessions (typed GenericVO so that history rows can join it).
 */
public class SessionVL extends GenericVL<GenericVO> {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Class<GenericVO> getItemClass() {
        return (Class) SessionVO.class;
    }
}
