/*
 * Describes an image template as pages of frame images and categories of sticker images, all given
 * as image addresses. The lists are returned as stored, and every field stays null until filled
 * from outside, so callers must handle absent lists.
 */
package com.ixrevik.elf2yourself2018.model;

import java.util.List;

/**
 * The image template: pages of frame images and sticker categories. Every entry is an image
 * address, a category's name being the address of its icon.
 */
public class FaceTemplate {
    private List<Page> pages;
    private List<Category> categories;

    public List<Page> getPages() {
        return pages;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public static class Page {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }

    public static class Category {
        private String name;
        private List<String> items;

        public String getName() {
            return name;
        }

        public List<String> getItems() {
            return items;
        }
    }
}
