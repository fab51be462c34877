/*
 * Narrows the SDK profile editor's personal data items: getPersonalDataIds returns the parent's
 * ids in their order, minus every one equal to PERSONAL_DATA_IMAGE_FACE, in a new list.
 */
package com.syrelio;

import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;

import java.util.ArrayList;
import java.util.List;

public class ULProfileEditFragment extends ProfileEditFragment {

    @Override
    protected List<Integer> getPersonalDataIds() {
        List<Integer> dataIds = super.getPersonalDataIds();
        List<Integer> modifiedDataIds = new ArrayList<>();
        // Leave out the face image item
        for (int i = 0; i < dataIds.size(); i++) {
            if (dataIds.get(i).intValue() != PERSONAL_DATA_IMAGE_FACE) {
                modifiedDataIds.add(dataIds.get(i));
            }
        }
        return modifiedDataIds;
    }
}
