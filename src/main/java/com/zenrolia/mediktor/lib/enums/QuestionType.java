/*
 * Question kinds with the integer codes they map to, plus helpers that group the kinds and turn a
 * code back into a constant. The codes are not contiguous: 6, 8 and 10 have no constant.
 */
package com.zenrolia.mediktor.lib.enums;

public enum QuestionType {
    DEFAULT_YES_PYES_UNK_PNO_NO(0),
    DEFAULT_YES_NO(1),
    MULTI(2),
    MULTI_IMAGE(3),
    MULTI_IMAGE_TEXT(4),
    MULTI_TEXT(5),
    INPUT_NUMBER(7),
    INPUT_DATE(9),
    SYMPTOM_VAL(11);

    /**
     * Not final: setValue changes a constant's code for the whole process, and valueOf then
     * matches against the new code.
     */
    int value;

    QuestionType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isMulti(){
        if(this == QuestionType.MULTI || this == QuestionType.MULTI_IMAGE || this == QuestionType.MULTI_IMAGE_TEXT ||
                this == QuestionType.MULTI_TEXT || this == QuestionType.SYMPTOM_VAL) return true;
        return false;
    }

    /**
     * INPUT_NUMBER is the only kind treated as an age question.
     */
    public boolean isAge(){
        if(this == QuestionType.INPUT_NUMBER) return true;
        return false;
    }

    /**
     * Falls back to DEFAULT_YES_PYES_UNK_PNO_NO for null or an unknown code, so valueOf(6) and
     * valueOf(null) both return it. The Integer parameter makes this an overload, separate from
     * the enum's String valueOf.
     */
    public static QuestionType valueOf(Integer val){
        QuestionType questionType = DEFAULT_YES_PYES_UNK_PNO_NO;
        if(val != null) {

            for (QuestionType t : QuestionType.values()) {
                if (t.getValue() == val) {
                    questionType = t;
                    break;
                }
            }
        }

        return questionType;
    }
}
