/*
 * Records, per permission kind, which file fragments a holder gets: design, view, form, write and
 * excel-submit each keep a FileFragList, next to a set of datasource names. Add methods check
 * contains first so a list does not gain the same fragment twice, and array overloads send every
 * element through the single-item add. readXML is driven by reader events: the attribute event
 * clears the five lists, then each named child group is parsed into FileFrag objects and appended,
 * while the DSPrivilege group replaces the datasource set outright. writeXML emits the same tag
 * names, skipping empty groups, and clone gives the copy its own lists and set.
 */
package com.fr.privilege.allocation;

import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;

public class Allocation implements XMLable {
    private static final long serialVersionUID = -2914825417693733767L;
    /**
     * Name of the element writeXML wraps every group in.
     */
    public static final String XML_TAG = "Allocation";
    private FileFragList designList;
    /**
     * Datasource names; being a HashSet, repeats collapse and iteration order is not fixed, which
     * shows in the order writeXML emits them.
     */
    private HashSet<String> dsPrivilegeSet;
    private FileFragList excelSubmitList;
    private FileFragList formList;
    private FileFragList viewList;
    private FileFragList writeList;

    /**
     * Starts with all five fragment lists and the datasource set empty.
     */
    public Allocation() {
        this.designList = new FileFragList();
        this.viewList = new FileFragList();
        this.formList = new FileFragList();
        this.writeList = new FileFragList();
        this.excelSubmitList = new FileFragList();
        this.dsPrivilegeSet = new HashSet<>();
    }

    /**
     * Keeps the caller's set itself rather than a copy, so later add, remove or clear calls here
     * change that same set; a null set makes those calls throw.
     */
    public Allocation(HashSet<String> dsPrivilegeSet) {
        this.designList = new FileFragList();
        this.viewList = new FileFragList();
        this.formList = new FileFragList();
        this.writeList = new FileFragList();
        this.excelSubmitList = new FileFragList();
        this.dsPrivilegeSet = dsPrivilegeSet;
    }

    public void addDSPrivilege(String dsName) {
        this.dsPrivilegeSet.add(dsName);
    }

    /**
     * Shares the given set the same way as the constructor; readXML later swaps in a new set when
     * it meets a DSPrivilege group.
     */
    public void setDSPrivilege(HashSet<String> dsPrivilegeSet) {
        this.dsPrivilegeSet = dsPrivilegeSet;
    }

    /**
     * Returns the live set, so changes by the caller show up in this allocation and in writeXML.
     */
    public HashSet<String> getDSPrivilege() {
        return this.dsPrivilegeSet;
    }

    public void removeDSPrivilege(String dsName) {
        this.dsPrivilegeSet.remove(dsName);
    }

    public void clearDSPrivilege() {
        this.dsPrivilegeSet.clear();
    }

    /**
     * Skips a fragment the list already contains, so repeated adds leave one entry; the same
     * pattern holds for the view, form, write and excel-submit adds.
     */
    public void addDesign(FileFrag ff) {
        if (!this.designList.contains(ff)) {
            this.designList.addFileFrag(ff);
        }
    }

    /**
     * A null or empty array does nothing; otherwise each element goes through the single add in
     * order, so each one is checked against the list as it stands after the earlier ones.
     */
    public void addDesign(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                addDesign(ffs[i]);
            }
        }
    }

    public int getDesignCount() {
        return this.designList.size();
    }

    /**
     * Joins the design fragments with commas using each fragment's string form; no other kind has
     * such a method.
     */
    public String designString() {
        return StableUtils.join(this.designList.toArray(), ",");
    }

    /**
     * Index runs from 0 to getDesignCount() - 1 and is passed straight to the list.
     */
    public FileFrag getDesign(int i) {
        return this.designList.getFileFrag(i);
    }

    public void clearDesign() {
        this.designList.clear();
    }

    public void removeDesign(FileFrag ff) {
        this.designList.remove(ff);
    }

    public void removeDesign(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                removeDesign(ffs[i]);
            }
        }
    }

    /**
     * View fragments, kept with the same duplicate check and null-or-empty array rule as designs.
     */
    public void addView(FileFrag ff) {
        if (!this.viewList.contains(ff)) {
            this.viewList.addFileFrag(ff);
        }
    }

    public void addView(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                addView(ffs[i]);
            }
        }
    }

    public int getViewCount() {
        return this.viewList.size();
    }

    public FileFrag getView(int i) {
        return this.viewList.getFileFrag(i);
    }

    public void clearView() {
        this.viewList.clear();
    }

    public void removeView(FileFrag ff) {
        this.viewList.remove(ff);
    }

    public void removeView(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                removeView(ffs[i]);
            }
        }
    }

    /**
     * Form fragments, handled exactly as designs and views.
     */
    public void addForm(FileFrag ff) {
        if (!this.formList.contains(ff)) {
            this.formList.addFileFrag(ff);
        }
    }

    public void addForm(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                addForm(ffs[i]);
            }
        }
    }

    public int getFormCount() {
        return this.formList.size();
    }

    public FileFrag getForm(int i) {
        return this.formList.getFileFrag(i);
    }

    public void clearForm() {
        this.formList.clear();
    }

    public void removeForm(FileFrag ff) {
        this.formList.remove(ff);
    }

    public void removeForm(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                removeForm(ffs[i]);
            }
        }
    }

    /**
     * Write fragments, handled exactly as the other kinds.
     */
    public void addWrite(FileFrag ff) {
        if (!this.writeList.contains(ff)) {
            this.writeList.addFileFrag(ff);
        }
    }

    public void addWrite(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                addWrite(ffs[i]);
            }
        }
    }

    public int getWriteCount() {
        return this.writeList.size();
    }

    public FileFrag getWrite(int i) {
        return this.writeList.getFileFrag(i);
    }

    public void clearWrite() {
        this.writeList.clear();
    }

    public void removeWrite(FileFrag ff) {
        this.writeList.remove(ff);
    }

    public void removeWrite(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                removeWrite(ffs[i]);
            }
        }
    }

    /**
     * Excel-submit fragments, handled exactly as the other kinds.
     */
    public void addExcelSubmit(FileFrag ff) {
        if (!this.excelSubmitList.contains(ff)) {
            this.excelSubmitList.addFileFrag(ff);
        }
    }

    public void addExcelSubmit(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                addExcelSubmit(ffs[i]);
            }
        }
    }

    public int getExcelSubmitCount() {
        return this.excelSubmitList.size();
    }

    public FileFrag getExcelSubmit(int i) {
        return this.excelSubmitList.getFileFrag(i);
    }

    public void clearExcelSubmit() {
        this.excelSubmitList.clear();
    }

    public void removeExcelSubmit(FileFrag ff) {
        this.excelSubmitList.remove(ff);
    }

    public void removeExcelSubmit(FileFrag[] ffs) {
        if (ffs != null && ffs.length > 0) {
            for (int i = 0; i < ffs.length; i++) {
                removeExcelSubmit(ffs[i]);
            }
        }
    }

    /**
     * Called for each reader event. The attribute event empties the five fragment lists so a
     * re-read replaces their content instead of adding to it; the datasource set is untouched
     * there and only changes if a DSPrivilege child arrives.
     */
    @Override // com.fr.stable.xml.XMLReadable
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clearDesign();
            clearView();
            clearForm();
            clearWrite();
            clearExcelSubmit();
        }
        // Child tags are matched exactly; a tag not listed here is ignored.
        if (reader.isChildNode()) {
            final String tagName = reader.getTagName();
            if (StringUtils.equals("Designs", tagName)) {
                // Parsed fragments are appended through addDesign, so a fragment already present,
                // or listed twice in the group, is kept only once.
                addDesign(readFileFrags(reader));
            } else if (StringUtils.equals("Views", tagName)) {
                addView(readFileFrags(reader));
            } else if (StringUtils.equals("Forms", tagName)) {
                addForm(readFileFrags(reader));
            } else if (StringUtils.equals("Writes", tagName)) {
                addWrite(readFileFrags(reader));
            } else if (StringUtils.equals("ExcelSubmit", tagName)) {
                addExcelSubmit(readFileFrags(reader));
            } else if (StringUtils.equals("DSPrivilege", tagName)) {
                // Names are gathered into a fresh set and swapped in afterwards, so the old set is
                // replaced, not merged; a DSPrivilege group with no DSName children leaves an
                // empty set.
                final HashSet<String> dsNames = new HashSet<>();
                reader.readXMLObject(new XMLReadable() {
                    @Override // com.fr.stable.xml.XMLReadable
                    public void readXML(XMLableReader reader2) {
                        // Only DSName children are read; other tags inside the group are skipped.
                        if ("DSName".equals(reader2.getTagName())) {
                            reader2.readXMLObject(new XMLReadable() {
                                @Override // com.fr.stable.xml.XMLReadable
                                public void readXML(XMLableReader reader3) {
                                    String dsName;
                                    // A DSName without a dsName attribute gives null and adds
                                    // nothing.
                                    if (reader3.isAttr() && (dsName = reader3.getAttrAsString("dsName", null)) != null) {
                                        dsNames.add(dsName);
                                    }
                                }
                            });
                        }
                    }
                });
                // After this call a set passed to the constructor or setDSPrivilege is no longer
                // the one this allocation uses.
                setDSPrivilege(dsNames);
            }
        }
    }

    /**
     * Reads the FileFrag children of one group into a temporary list and returns them as an array;
     * an empty group yields an empty array, which the add overloads treat as no-op.
     */
    private FileFrag[] readFileFrags(XMLableReader reader) {
        final FileFragList ffList = new FileFragList();
        reader.readXMLObject(new XMLReadable() {
            @Override // com.fr.stable.xml.XMLReadable
            public void readXML(XMLableReader reader2) {
                if ("FileFrag".equals(reader2.getTagName())) {
                    // A new fragment is filled by the reader from the nested element before being
                    // collected.
                    FileFrag ff = new FileFrag();
                    reader2.readXMLObject(ff);
                    ffList.addFileFrag(ff);
                }
            }
        });
        return ffList.toArray();
    }

    /**
     * Writes the tag layout readXML reads. Empty groups are left out, which readXML then leaves
     * cleared. For example, one view fragment and datasource set {"a"} give Allocation containing
     * Views with that fragment, then DSPrivilege with one DSName whose dsName is "a".
     */
    @Override // com.fr.stable.xml.XMLWriter
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (this.designList.size() > 0) {
            writer.startTAG("Designs");
            for (int i = 0; i < this.designList.size(); i++) {
                FileFrag ff = this.designList.getFileFrag(i);
                // Each fragment writes its own element inside the group tag.
                ff.writeXML(writer);
            }
            writer.end();
        }
        if (this.viewList.size() > 0) {
            writer.startTAG("Views");
            for (int i = 0; i < this.viewList.size(); i++) {
                FileFrag ff = this.viewList.getFileFrag(i);
                ff.writeXML(writer);
            }
            writer.end();
        }
        if (this.formList.size() > 0) {
            writer.startTAG("Forms");
            for (int i = 0; i < this.formList.size(); i++) {
                FileFrag ff = this.formList.getFileFrag(i);
                ff.writeXML(writer);
            }
            writer.end();
        }
        if (this.writeList.size() > 0) {
            writer.startTAG("Writes");
            for (int i = 0; i < this.writeList.size(); i++) {
                FileFrag ff = this.writeList.getFileFrag(i);
                ff.writeXML(writer);
            }
            writer.end();
        }
        if (this.excelSubmitList.size() > 0) {
            writer.startTAG("ExcelSubmit");
            for (int i = 0; i < this.excelSubmitList.size(); i++) {
                FileFrag ff = this.excelSubmitList.getFileFrag(i);
                ff.writeXML(writer);
            }
            writer.end();
        }
        if (this.dsPrivilegeSet.size() > 0) {
            writer.startTAG("DSPrivilege");
            // Set order is unspecified, so DSName elements may come out in a different order
            // between writes.
            Iterator<String> it = this.dsPrivilegeSet.iterator();
            while (it.hasNext()) {
                String dsName = it.next();
                writer.startTAG("DSName");
                writer.attr("dsName", dsName);
                writer.end();
            }
            writer.end();
        }
        // Closes the Allocation tag; every startTAG above is paired with an end.
        writer.end();
    }

    /**
     * super.clone copies the field references, then each fragment list is replaced by a new list
     * of cloned fragments, so editing a fragment in the copy leaves the original's fragments
     * unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Allocation al = (Allocation) super.clone();
        FileFragList designCopy = new FileFragList();
        for (int i = 0; i < this.designList.size(); i++) {
            designCopy.addFileFrag((FileFrag) this.designList.getFileFrag(i).clone());
        }
        al.designList = designCopy;
        FileFragList viewCopy = new FileFragList();
        for (int i = 0; i < this.viewList.size(); i++) {
            viewCopy.addFileFrag((FileFrag) this.viewList.getFileFrag(i).clone());
        }
        al.viewList = viewCopy;
        FileFragList formCopy = new FileFragList();
        for (int i = 0; i < this.formList.size(); i++) {
            formCopy.addFileFrag((FileFrag) this.formList.getFileFrag(i).clone());
        }
        al.formList = formCopy;
        FileFragList writeCopy = new FileFragList();
        for (int i = 0; i < this.writeList.size(); i++) {
            writeCopy.addFileFrag((FileFrag) this.writeList.getFileFrag(i).clone());
        }
        al.writeList = writeCopy;
        // The excel-submit list and the datasource set get their own copies too, so a changed
        // clone leaves the original alone.
        FileFragList excelSubmitCopy = new FileFragList();
        for (int i = 0; i < this.excelSubmitList.size(); i++) {
            excelSubmitCopy.addFileFrag((FileFrag) this.excelSubmitList.getFileFrag(i).clone());
        }
        al.excelSubmitList = excelSubmitCopy;
        // A new set with the same names; sharing the strings is harmless since they cannot change.
        al.dsPrivilegeSet = new HashSet<>(this.dsPrivilegeSet);
        return al;
    }
}
