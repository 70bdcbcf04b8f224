/*
 * A typed list of table directory entries that adds no behaviour.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.util.ArrayList;

public class TableDirectoryList extends ArrayList<TableDirectory> {
    private static final long serialVersionUID = 1;
}
