package org.melrovex.history.model;

/**
 * pageIndex is 1-based; total counts every item before paging.
 */
public record Pagination(int pageIndex, int pageSize, int total) {
}
