/*
 * Holds the gradient groups whose colour strings GradientColorAdapter parses into swatches; the
 * fields stay null until filled.
 */
package com.ixrevik.elf2yourself2018.model;

import java.util.List;

/**
 * Text gradients, each a group of "#RRGGBB" colours.
 */
public class GradientColorData {
    private List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public static class Group {
        private List<String> colors;

        public List<String> getColors() {
            return colors;
        }
    }
}
