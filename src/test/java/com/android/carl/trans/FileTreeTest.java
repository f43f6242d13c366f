/*
 * Checks that FileTree lists directories first, then files grouped by extension with each group in
 * name order; the order of the groups is left unchecked.
 */
package com.android.carl.trans;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTreeTest {

	@Test
	public void foldersComeFirstThenFilesGroupedByExtensionEachGroupSorted() throws Exception {
		Phone.insertEmptySdcard();
		// Names ending in "dir" become directories, and the rest become empty files.
		for (String name : new String[] { "b.txt", "zdir", "c.pdf", "a.txt", "adir", "noext", "a.pdf", "c.txt" })
			if (name.endsWith("dir"))
				new File(Phone.SDCARD, name).mkdir();
			else
				new File(Phone.SDCARD, name).createNewFile();
		List<String> names = Arrays.asList(new FileTree(Phone.SDCARD.getPath()).collectNames());
		assertEquals(Arrays.asList("adir", "zdir"), names.subList(0, 2));
		List<String> groups = new ArrayList<>();
		for (String name : names.subList(2, names.size())) {
			// The extension runs from the first dot, so "a.pdf" gives ".pdf" and "noext" gives "".
			String group = name.contains(".") ? name.substring(name.indexOf('.')) : "";
			// Only adjacent names with the same extension merge, so a split group leaves a second
			// entry and fails the final assertion.
			if (!groups.isEmpty() && groups.get(groups.size() - 1).startsWith(group + " "))
				groups.set(groups.size() - 1, groups.get(groups.size() - 1) + " " + name);
			else
				groups.add(group + " " + name);
		}
		// Sorting ignores the group order but keeps the order inside each group.
		groups.sort(null);
		assertEquals(Arrays.asList(" noext", ".pdf a.pdf c.pdf", ".txt a.txt b.txt c.txt"), groups);
	}
}
