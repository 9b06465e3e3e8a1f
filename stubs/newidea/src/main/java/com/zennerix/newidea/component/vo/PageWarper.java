package com.zennerix.newidea.component.vo;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the maker's newidea component library (not available): one page of a list.
 */
@Data
public class PageWarper<T> {

    private int pageNum;

    private int pageSize;

    private long total;

    private boolean hasNextPage;

    private boolean hasPreviousPage;

    private List<T> list;
}
