/*
 * Builds a tree of prerequisite-failure categories: each node carries its own count plus the
 * filter and view that open its machine list, and subCategories nests further nodes of the same
 * type. Nothing here adds child counts into the parent or stops a node from containing itself, so
 * whoever fills it decides both the counts and the depth.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.List;

/**
 * One prerequisite-failure category with its machine count, the lite filter and view that
 * list those machines, and its sub categories.
 */
public class BLMPrerequisitesBean {

    private String name;
    private Long count;
    private String filterName;
    private String filterValue;
    private String viewName;
    /**
     * Null for a node with no children unless the producer sets an empty list, so a recursive walk
     * must check for null before iterating.
     */
    private List<BLMPrerequisitesBean> subCategories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public List<BLMPrerequisitesBean> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<BLMPrerequisitesBean> subCategories) {
        this.subCategories = subCategories;
    }
}
