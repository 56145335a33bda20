package com.cybeto.blog.network.rest;

import com.cybeto.blog.network.model.Post;

import java.util.List;

/**
 * The REST API's answer to a posts request: {"posts": [...]}.
 */
public class ArticleResponse {

    private List<Post> posts;

    public List<Post> getPosts() {
        return posts;
    }
}
