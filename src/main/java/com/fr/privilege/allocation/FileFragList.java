package com.fr.privilege.allocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one kind of grant in an {@link Allocation}, in the order they were added.
 */
public class FileFragList {

    private final List<FileFrag> fileFrags = new ArrayList<FileFrag>();

    public void addFileFrag(FileFrag ff) {
        fileFrags.add(ff);
    }

    public boolean contains(FileFrag ff) {
        return fileFrags.contains(ff);
    }

    public int size() {
        return fileFrags.size();
    }

    public FileFrag getFileFrag(int i) {
        return fileFrags.get(i);
    }

    public FileFrag[] toArray() {
        return fileFrags.toArray(new FileFrag[0]);
    }

    public void clear() {
        fileFrags.clear();
    }

    public void remove(FileFrag ff) {
        fileFrags.remove(ff);
    }
}
