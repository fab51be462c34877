package com.zenrolia.mediktor.lib.model.vl;

import com.google.gson.JsonElement;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;

/**
 * A page of the history: sessions and closed chat groups of a user, from offset, count items at most.
 */
public class HistoryVL extends SessionVL {
    private String externUserId;
    private int count = 10;
    private int offset;

    public String getExternUserId() { return externUserId; }
    public void setExternUserId(String externUserId) { this.externUserId = externUserId; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }

    /** Items with an externUserGroupId are chat groups, the others sessions. */
    @Override
    protected Class<? extends GenericVO> getItemClass(JsonElement item) {
        return item.isJsonObject() && item.getAsJsonObject().has("externUserGroupId") ? ExternUserGroupVO.class : SessionVO.class;
    }

    /**
     * Adds the page's items; an item whose session or group id is already listed replaces that entry.
     */
    public void addOrUpdateItems(HistoryVL page) {
        for (GenericVO item : page) {
            String id = idOf(item);
            int index = -1;
            for (int i = 0; id != null && i < size() && index < 0; i++) {
                if (id.equals(idOf(get(i))) && get(i).getClass() == item.getClass()) {
                    index = i;
                }
            }
            if (index >= 0) {
                set(index, item);
            } else {
                add(item);
            }
        }
    }

    private static String idOf(GenericVO item) {
        if (item instanceof SessionVO) {
            return ((SessionVO) item).getSessionId();
        }
        return item instanceof ExternUserGroupVO ? ((ExternUserGroupVO) item).getExternUserGroupId() : null;
    }
}
