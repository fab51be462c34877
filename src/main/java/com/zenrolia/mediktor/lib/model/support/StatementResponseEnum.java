package com.zenrolia.mediktor.lib.model.support;

public enum StatementResponseEnum {
    YES, NO, UNK, P_YES, P_NO;

    /**
     * True for this constant or its name as a String (responses read back from JSON); false for null.
     */
    public boolean equivalent(Object response) {
        return response == this || (response instanceof String && name().equals(response));
    }
}
