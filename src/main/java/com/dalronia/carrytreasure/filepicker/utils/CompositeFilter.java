/*
 * Combines a list of file filters into one that accepts a file only when every filter accepts it,
 * stopping at the first rejection; an empty list accepts every file.
 */
package com.dalronia.carrytreasure.filepicker.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

public class CompositeFilter implements FileFilter, Serializable {
    public ArrayList<FileFilter> filters;

    public CompositeFilter(ArrayList<FileFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : filters) {
            if(!filter.accept(file)) return false;
        }
        return true;
    }
}
