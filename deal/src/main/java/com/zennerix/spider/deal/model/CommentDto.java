/*
 * Holds one comment's fields. @AllArgsConstructor takes them in declaration order, so reordering
 * the fields changes the constructor.
 */
package com.zennerix.spider.deal.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 一级评论的规则关键字
 */
@Data
@AllArgsConstructor
public class CommentDto {

    private String content;
    private String nickname;
    private String head;
    private String time;
    private String praise;
    private String discuss;
    private Long parentId;
    private Long sourceId;
}
