package com.cybeto.blog.network.model;

/**
 * A post's category: in JSON {"categoryId": 3, "name": "News"}; stored as a post_categories link.
 */
public class PostCategory {

    public static final String[] FIELDS = {"postId", "categoryId"};

    private int categoryId;
    private String name;

    public static String addPrefix(String col) {
        return "post_categories." + col;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
