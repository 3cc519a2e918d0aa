/*
 * Gives the shared Log base a post's text form, which is its id alone, as a Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.gate.model.Post;

import org.springframework.stereotype.Component;

@Component
public class LogPost extends Log<Post> {

    @Override
    public String toString(Post post) {
        return post.getId();
    }
}
