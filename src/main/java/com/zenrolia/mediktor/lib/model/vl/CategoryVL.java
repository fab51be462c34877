/*
 * Adds a linear lookup by category id and returns the first match. It returns null when nothing
 * matches or when categoryId is null.
 */
package com.zenrolia.mediktor.lib.model.vl;

import com.zenrolia.mediktor.lib.model.vo.CategoryVO;

public class CategoryVL extends GenericVL<CategoryVO> {

    public CategoryVO getCategoryById(String categoryId) {
        for (CategoryVO category : this) {
            if (category.getCategoryId() != null && category.getCategoryId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }
}
