/*
 * Immutable pair of a category code and a display title, set only in the constructor and read
 * through getters.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * One order tab: the category code sent to the server and the title shown.
 */
public class CategoryBean {
    private String category;
    private String categoryName;

    public CategoryBean(String category, String categoryName) {
        this.category = category;
        this.categoryName = categoryName;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
